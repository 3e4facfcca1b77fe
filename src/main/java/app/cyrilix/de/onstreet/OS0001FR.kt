/*
 * A screen where the user picks sports and submits them. Tapping the selector row opens the sport
 * selector page through resultLauncher and passes the current selectedSports. When that page
 * returns RESULT_OK, the returned list is stored and pushed into the adapter. The go button sends
 * the adapter's selection to OS0001VP, which reports back through OS0001VPDelegateImpl. On success
 * that delegate sets the Auth flag, closes this page and opens the on-street page.
 */
package app.cyrilix.de.onstreet

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.R
import app.cyrilix.de.authentication.Auth
import app.cyrilix.de.base.activity.FragmentBase
import app.cyrilix.de.base.adapters.onstreet.SportSelectorAdapter
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.utils.FragmentLoader
import app.cyrilix.de.base.widgets.SPLButton

class OS0001FR : FragmentBase() {
    private lateinit var rootView: View
    private lateinit var presenter: OS0001VP
    private var sportSelectorAdapter: SportSelectorAdapter? = null

    /**
     * Holds the last list the selector page returned. It is sent back on the next launch so the
     * earlier choices show as selected.
     */
    private var selectedSports: List<Any>? = null


    companion object {
        /**
         * Extra key under which OS0002FR puts its result and under which resultLauncher reads it.
         */
        const val SELECTED_SPORTS_TAG = "selectedSports"
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.os0001_fr, container, false)
        // An existing presenter is kept when the view is recreated, so only the first onCreateView
        // builds one.
        if (!::presenter.isInitialized) {
            presenter = OS0001VP(this, OS0001VPDelegateImpl())
        }
        initComponents()
        return rootView
    }

    /**
     * Registered as a field initializer, so it runs when the fragment is constructed. Registration
     * is not allowed later in the lifecycle.
     */
    var resultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()){ result ->

        if (result.resultCode == Activity.RESULT_OK) {

           // The result holds a list under SELECTED_SPORTS_TAG, which OS0002FR sets when its apply
           // button returns the multi-selection.
           val selectedSports = result.data?.extras?.get(SELECTED_SPORTS_TAG) as MutableList<Any>
            this.selectedSports = selectedSports
            sportSelectorAdapter?.pushItems(selectedSports)
        }

    }




    private fun initComponents() {
        initSportsList()
        initListeners()
    }

    private fun initListeners() {
        rootView.findViewById<SPLButton>(R.id.os0001_btn_back).setOnClickListener {
            finishPage()
        }
        rootView.findViewById<SPLButton>(R.id.os0001_go_btn).setOnClickListener {
            // Zero selected sports does nothing: no loading indicator and no request.
            val size = sportSelectorAdapter?.getSelectedSports()?.size!!
            if (size > 0) {
                // Loading stays visible until the delegate's hideLoading is called from the
                // presenter callback.
                showLoading()
                presenter.addPersonSports(sportSelectorAdapter?.getSelectedSports()!!)
            }
        }
    }

    private fun initSportsList() {
        sportSelectorAdapter = SportSelectorAdapter(requireContext())
        rootView.findViewById<RecyclerView>(R.id.sports_rv).adapter = sportSelectorAdapter
        sportSelectorAdapter?.onItemClickListener = object : SportSelectorAdapter.OnItemClickListener {
            override fun onSelectorClick() {
                FragmentLoader.OS.loadSportSelectorPage(requireContext(), resultLauncher, selectedSports)
            }
        }
    }

    inner class OS0001VPDelegateImpl : OS0001VPDelegate {
        override fun addSportsSuccess() {
            // Set before leaving so other code that reads Auth sees that the person now has
            // sports.
            Auth.personHasSelectedSports = true
            finishPage()
            FragmentLoader.OS.loadOnStreetPage(requireContext())
        }

        override fun hideLoading() {
            this@OS0001FR.hideLoading()
        }

        override fun showMessage(text: String, title: String, messageType: MessageType) {
            this@OS0001FR.showMessage(text, title, messageType)
        }
    }
}
