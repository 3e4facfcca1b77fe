/*
 * A wizard page with only Next and Back buttons: onCreateView inflates its layout and wires both,
 * and because isFormValid returns true, Next always passes straight through to the base wizard's
 * loadNextPage.
 */
package app.cyrilix.de.onstreet.cup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import app.cyrilix.de.R
import app.cyrilix.de.base.activity.WizardFragment
import app.cyrilix.de.base.widgets.SPLButton

class OS0010FR : WizardFragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.os0010_fr, container, false)

        initComponents()

        return rootView
    }

    override fun onBackPressed(): Boolean = TODO("Not yet implemented")

    override fun isFormValid() = true

    override fun loadFormValues() {
        TODO("Not yet implemented")
    }

    /**
     * With isFormValid fixed to true, this guard never returns early; it keeps the same shape as
     * OS0008FR's loadNextPage.
     */
    override fun loadNextPage(validation: Boolean) {

        if(!isFormValid())
            return

        super.loadNextPage(validation)
    }

    private fun initComponents() {
        initListeners()
    }

    private fun initListeners() {
        rootView.findViewById<SPLButton>(R.id.next_btn).setOnClickListener {
            loadNextPage()
        }

        rootView.findViewById<SPLButton>(R.id.back_btn).setOnClickListener {
            loadPreviousPage()
        }
    }
}
