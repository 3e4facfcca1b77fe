/*
 * Shows the ba0016_ac layout with ActivityBase's shared behavior and wires its back button to
 * close the screen.
 */
package app.cyrilix.de.base.activity

import android.os.Bundle

import app.cyrilix.de.R
import app.cyrilix.de.base.widgets.SPLButton

class BA0020AC : ActivityBase() {

    // -------------------------------------------------------------
    // region ### View Controller Methods ###
    // endregion
    // -------------------------------------------------------------

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ba0016_ac)
        // Views are wired after setContentView, because findViewById needs the layout inflated.
        this.initComponents()
    }

    // -------------------------------------------------------------
    // region ### View(s) setup ###
    // endregion
    // -------------------------------------------------------------

    private fun initComponents() {
        this.initViews()
        this.initListeners()
    }

    private fun initListeners(){
        val btnBack = this.findViewById<SPLButton>(R.id.ba0016_btn_back)
        // finish returns to the previous screen without setting a result.
        btnBack.setOnClickListener {this.finish()}
    }

    private fun initViews() {
    }

    companion object {
        const val EXTRA_LOCATION_KEY = "EXTRA_LOCATION_KEY"
        const val EXTRA_ADDRESS_KEY = "EXTRA_ADDRESS_KEY"
    }
}
