/*
 * Displays a sport's description as scrollable text on one page of the sport pager. The fragment
 * must be built through newInstance so that the lateinit sport is set before onCreateView reads it
 * in initComponents. The presenter is created only once, and its delegate passes hideLoading and
 * showMessage on to FragmentBase.
 */
package app.cyrilix.de.cyrilix.sp0028

import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import app.cyrilix.de.R
import app.cyrilix.de.base.activity.FragmentBase
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.model.onstreet.OSSportInfo
import app.cyrilix.de.base.widgets.SPLTextView

class SP0028InfoFR: FragmentBase() {

    private lateinit var rootView: View
    private lateinit var sport: OSSportInfo

    private var presenter: SP0028InfoVP? = null

    companion object {
        @JvmStatic
        fun newInstance(sport: OSSportInfo) = SP0028InfoFR().apply {
            this.sport = sport
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        if(presenter == null) presenter = SP0028InfoVP(this, SP0028InfoVPDelegateImpl())
        rootView = inflater.inflate(R.layout.sport_info_fr, container, false)
        initComponents()
        return rootView
    }

    private fun initComponents() {

        rootView.findViewById<SPLTextView>(R.id.frsport_info_description).text = sport.description
        // ScrollingMovementMethod lets the text view scroll its own content when the description
        // is taller than the view.
        rootView.findViewById<SPLTextView>(R.id.frsport_info_description).movementMethod = ScrollingMovementMethod()

    }

    inner class SP0028InfoVPDelegateImpl : SP0028InfoVPDelegate {

        override fun hideLoading() {
            this@SP0028InfoFR.hideLoading()
        }

        override fun showMessage(text: String, title: String, messageType: MessageType) {
            this@SP0028InfoFR.showMessage(text, title, messageType)
        }

    }
}
