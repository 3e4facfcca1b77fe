/*
 * Presenter for the info page, holding its fragment and delegate.
 */
package app.cyrilix.de.cyrilix.sp0028

import app.cyrilix.de.base.presenters.BaseViewPresenter

class SP0028InfoVP(private val controller: SP0028InfoFR, delegate: SP0028InfoVPDelegate): BaseViewPresenter(delegate)
