/*
 * A searchable sport list with three modes, set by newInstance. It can return the multi-selection
 * as an activity result, save the selection directly through OS0002VP, or return one tapped sport
 * in single-pick mode. Sports are cached in Shared.sportsList and fetched only when that cache is
 * empty. Whether the data comes from the cache or from the fetch callback, checkForSelectedSports
 * loads all sports into the adapter first and then marks the previous selection.
 */
package app.cyrilix.de.onstreet

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.R
import app.cyrilix.de.base.Shared
import app.cyrilix.de.base.activity.FragmentBase
import app.cyrilix.de.base.adapters.onstreet.InterestedSportsAdapter
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.model.onstreet.OSSportInfo
import app.cyrilix.de.base.widgets.SPLButton
import app.cyrilix.de.base.widgets.SPLEditText

import java.io.Serializable

class OS0002FR : FragmentBase() {


    /**
     * When true, the apply button hands the selection back to the calling activity instead of
     * saving it.
     */
    private var withActivityResult = false
    private var selectedSports: List<Any>? = null
    private lateinit var rootView: View
    private lateinit var presenter: OS0002VP
    private var interestedSportsAdapter: InterestedSportsAdapter? = null

    private var isSinglePick = false


    companion object {
        /**
         * Passing a null selectedSports leaves the field null, so nothing is preselected.
         * singlePick defaults to multi-selection.
         */
        fun newInstance(
            selectedSports: List<Any>?,
            withActivityResult: Boolean,
            singlePick: Boolean = false): OS0002FR {
            val sportFR = OS0002FR()
            sportFR.withActivityResult = withActivityResult
            if (selectedSports != null) {sportFR.selectedSports = selectedSports}
            sportFR.isSinglePick = singlePick
            return sportFR
        }
    }




    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.os0002_fr, container, false)
        // Each view creation builds a new presenter with a new delegate bound to this fragment.
        presenter = OS0002VP(this, OS0002VPDelegateImpl())
        initComponents()
        return rootView
    }


    private fun initComponents() {
        if(isSinglePick)  //a single pick returns on sport click, so the apply button is hidden
            rootView.findViewById<SPLButton>(R.id.apply_btn).visibility = View.GONE
        initList()
        initListeners()
        // If the cache is empty, the selection is marked later by getSportsSuccess. Otherwise it
        // is marked straight away.
        if(Shared.sportsList.isEmpty()) fetchData() else checkForSelectedSports()
    }

    /**
     * Based on previous selected items
     */
    private fun checkForSelectedSports() {
        if(!Shared.sportsList.isEmpty()){
            // All sports must be pushed before addSelectedList, so that the earlier picks can be
            // matched against loaded items.
            interestedSportsAdapter?.pushSports(Shared.sportsList)
            // A null or empty earlier selection leaves every sport unselected.
            if(selectedSports!=null){
                if(selectedSports!!.size>0){
                    interestedSportsAdapter?.addSelectedList(selectedSports!!)
                }
            }
        }
    }

    private fun fetchData() {
        showLoading()
        presenter.getSports()
    }

    private fun initListeners() {
        rootView.findViewById<SPLEditText>(R.id.search_et).apply {
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                // Each edit runs the adapter's Filter with the full current text, so clearing the
                // field passes an empty query.
                override fun afterTextChanged(s: Editable?) {
                    (rootView.findViewById<RecyclerView>(R.id.sports_rv).adapter as InterestedSportsAdapter).filter.filter(s)
                }
            })
        }
        rootView.findViewById<SPLButton>(R.id.apply_btn).setOnClickListener {
            if(withActivityResult){
                val intent = Intent()
                // Uses OS0001FR's key so OS0001FR's resultLauncher can read the list. The list is
                // cast to Serializable to fit into the Intent.
                intent.putExtra(OS0001FR.SELECTED_SPORTS_TAG, interestedSportsAdapter?.selectedList as Serializable)
                requireActivity().setResult(Activity.RESULT_OK, intent)
                // Finishing the hosting activity delivers RESULT_OK to whoever launched it.
                requireActivity().finish()
            }else{
                // Loading stays visible until OS0002VP's callback calls hideLoading on the
                // delegate.
                showLoading()
                presenter.addPersonSports(interestedSportsAdapter?.selectedList!!)
            }

        }
        rootView.findViewById<SPLButton>(R.id.os0002_btn_back).setOnClickListener {
            finishPage()
        }

        // The listener is set only in single-pick mode. There, one tap returns that single
        // OSSportInfo under the same key and closes the activity, which is why the apply button is
        // hidden.
        if(isSinglePick){
            interestedSportsAdapter?.singleSportPickListener = object : InterestedSportsAdapter.OnSportClickListener {
                override fun onSportClick(sport: OSSportInfo) {
                        val intent = Intent()
                        intent.putExtra(OS0001FR.SELECTED_SPORTS_TAG, sport)
                        requireActivity().setResult(Activity.RESULT_OK, intent)
                        requireActivity().finish()
                }
            }
        }
    }

    private fun initList() {
        interestedSportsAdapter = InterestedSportsAdapter(requireContext())
        rootView.findViewById<RecyclerView>(R.id.sports_rv).apply {
            adapter = interestedSportsAdapter
        }
    }

    inner class OS0002VPDelegateImpl : OS0002VPDelegate {
        override fun getSportsSuccess(sports: List<OSSportInfo>) {
            // The fetched list is cached first, because checkForSelectedSports reads it from
            // Shared.sportsList.
            Shared.sportsList = sports
            checkForSelectedSports()
        }

        override fun addSportsSuccess() {
            finishPage()
        }


        override fun hideLoading() {
            this@OS0002FR.hideLoading()
        }

        override fun showMessage(text: String, title: String, messageType: MessageType) {
            this@OS0002FR.showMessage(text, title, messageType)
        }
    }
}
