/*
 * Holds the info fragment and passes its delegate to BaseViewPresenter.
 */
package app.cyrilix.de.cups.sp0024

import app.cyrilix.de.base.presenters.BaseViewPresenter

class SP0024InfoVP(private val controller: SP0024InfoFR, delegate: SP0024InfoVPDelegate) : BaseViewPresenter(delegate)
