/*
 * Shows a searchable list of sports taken from Shared.sportsList. Text typed in the search field
 * goes to the adapter's filter, tapping a row opens that sport's page through FragmentLoader, and
 * the back button finishes the page. A SP0023VP presenter is built with the inner delegate, which
 * finishes the page after a successful sports update and passes messages and loading state to the
 * fragment. onCreateView must inflate rootView before initComponents, since every later view
 * lookup goes through it.
 */
package app.cyrilix.de.cyrilix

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
import app.cyrilix.de.base.adapters.SportsAdapter
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.model.onstreet.OSSportInfo
import app.cyrilix.de.base.utils.FragmentLoader
import app.cyrilix.de.base.widgets.SPLButton
import app.cyrilix.de.base.widgets.SPLEditText

class SP0023FR : FragmentBase() {

    private lateinit var rootView: View
    private lateinit var presenter: SP0023VP
    private lateinit var sportsAdapter: SportsAdapter

    companion object {
        fun newInstance() = SP0023FR()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.sp0023_fr, container, false)
        // The presenter gets this fragment and a new inner delegate, so its callbacks act on this
        // fragment instance.
        presenter = SP0023VP(this, SP0023VPDelegateImpl())
        initComponents()
        return rootView
    }

    private fun initComponents() {
        initList()
        initListeners()
    }

    private fun initListeners() {
        // Each edit looks up the RecyclerView again and casts its adapter, so initList must
        // already have set a SportsAdapter or the cast fails.
        rootView.findViewById<SPLEditText>(R.id.search_et).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                (rootView.findViewById<RecyclerView>(R.id.sports_rv).adapter as SportsAdapter).filter.filter(s)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        rootView.findViewById<SPLButton>(R.id.sp0023_btn_back).setOnClickListener { finishPage() }
    }

    private fun initList() {
        // Sport taps open the sport page directly through FragmentLoader, without going through
        // the presenter.
        sportsAdapter = SportsAdapter(requireContext(), Shared.sportsList as MutableList<OSSportInfo>, object : SportsAdapter.OnSportClickListener {
            override fun onSportClick(sport: OSSportInfo) {
                FragmentLoader.SP.loadSportPage(requireContext(), sport)
            }
        })
        rootView.findViewById<RecyclerView>(R.id.sports_rv).adapter = sportsAdapter

    }

    inner class SP0023VPDelegateImpl : SP0023VPDelegate {
        /**
         * A successful update closes the page instead of refreshing the list.
         */
        override fun addSportsSuccess() {
            finishPage()
        }

        override fun showMessage(text: String, title: String, messageType: MessageType) {
            this@SP0023FR.showMessage(text, title, messageType)
        }

        override fun hideLoading() {
            this@SP0023FR.hideLoading()
        }
    }
}
