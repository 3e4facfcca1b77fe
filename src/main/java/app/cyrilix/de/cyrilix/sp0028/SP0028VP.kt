/*
 * Presenter that keeps a Context and passes its SP0028VPDelegate up to BaseViewPresenter, which
 * receives it as its delegate.
 */
package app.cyrilix.de.cyrilix.sp0028

import android.content.Context

import app.cyrilix.de.base.presenters.BaseViewPresenter

class SP0028VP(
    private val context: Context, private val delegate: SP0028VPDelegate
) : BaseViewPresenter(delegate) {

    fun getSport(sportId: Int) {
    }

}
