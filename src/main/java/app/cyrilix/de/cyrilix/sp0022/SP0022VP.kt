/*
 * Presenter for the SP0022 screen that stores its context and delegate and adds no methods beyond
 * BaseViewPresenter.
 */
package app.cyrilix.de.cyrilix.sp0022

import android.content.Context

import app.cyrilix.de.base.presenters.BaseViewPresenter

class SP0022VP(context: Context, delegate: SP0022VPDelegate) : BaseViewPresenter(delegate) {

    private val context = context
    private val delegate = delegate

}
