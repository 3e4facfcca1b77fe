/*
 * Shows the calorie log for the current UTC date as a three-tab pager (received, dashboard,
 * burned), topped by remaining, burned and received totals and two proportional bars. Loading is a
 * chain: fetchData shows the loader and asks the presenter for physical info, the delegate stores
 * that info and only then requests the burned and received totals, and that second reply builds
 * the pager and fills the header. The fetched info and the selected tab live on the fragment, so a
 * recreated view is rebuilt from the cache without refetching.
 */
package app.cyrilix.de.health.calorie.clr0005

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import app.cyrilix.de.R
import app.cyrilix.de.base.activity.FragmentBase
import app.cyrilix.de.base.adapters.pagers.health.CLR0005PagerAdapter
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.interfaces.PagerAdapterListener
import app.cyrilix.de.base.model.health.CaloriePhysicalLogInfo
import app.cyrilix.de.base.utils.helpers.DateHelper
import app.cyrilix.de.base.widgets.SPLTextView

import com.google.android.material.tabs.TabLayoutMediator

import kotlinx.android.synthetic.main.clr0005_fr.view.*

import org.json.JSONException

class CLR0005FR : FragmentBase() {

    internal lateinit var rootView: View
    private var presenter: CLR0005VP? = null
    /**
     * Kept across view recreation; when it is set, onCreateView rebuilds the UI from it instead of
     * fetching again.
     */
    private var cInfo: CaloriePhysicalLogInfo? = null
    /**
     * Evaluated once at construction, so every request from this fragment uses that date even
     * after the UTC day changes.
     */
    val forDate = DateHelper.server.currentDateToServerString(DateHelper.inapp.currentUTCDate())
    /**
     * Starts at 1 only when the fragment is built directly; newInstance always overwrites it, with
     * 0 by default.
     */
    private var selectedTapIndex: Int = 1

    companion object {
        @JvmStatic
        fun newInstance(selectedTapIndex: Int = 0): CLR0005FR {
            val fr = CLR0005FR()
            fr.selectedTapIndex = selectedTapIndex
            return fr
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        rootView = inflater.inflate(R.layout.clr0005_fr, container, false)
        if (presenter == null) {
            presenter = CLR0005VP(requireContext(), CLR0005VPDelegateImpl())
        }
        if (cInfo == null) {
            fetchData()
        } else {
            initComponents()
        }

        return rootView
    }

    private fun initComponents() {
        // The pager is built once; a later fetch (after an entry is added) only refreshes the header.
        if (cInfo != null && rootView.view_pager.adapter == null) {
            rootView.view_pager.adapter = CLR0005PagerAdapter(cInfo!!, this, object :
                PagerAdapterListener {
                override fun onTabChange(position: Int) {
                    selectedTapIndex = position
                }
            })
            TabLayoutMediator(
                rootView.tab_lyt, rootView.view_pager) { tab, position ->
                when (position) {
                    tabTypes.Received.ordinal -> tab.text = getString(R.string.clr0005_Received)
                    tabTypes.Dashboard.ordinal -> tab.text = getString(R.string.clr0005_Dashboard)
                    tabTypes.Burned.ordinal -> tab.text = getString(R.string.clr0005_Burned)
                }
                // This runs inside the per-tab configuration callback, so the saved tab is
                // selected again each time a tab is configured.
                rootView.view_pager.currentItem = selectedTapIndex
            }.attach()
        }
        initListeners()
    }

    private fun initListeners() {
        rootView.clr0005_back_btn.setOnClickListener {
            finishPage()
        }

        rootView.clr0005_share_btn.setOnClickListener { }
    }

    internal fun fetchData() {
        showLoading()
        presenter?.getPhysicalInfo(forDate)
    }

    enum class tabTypes { Received, Dashboard, Burned }

    private fun updateChartData(calorieBurned: Int, calorieReceived: Int, calorieRemained: Int) {
        // The third argument is the tde value, so this figure is target minus net intake: 2000 −
        // (1500 − 300) = 800.
        view!!.findViewById<SPLTextView>(R.id.tvRemainedCalorie).text = (calorieRemained - (calorieReceived - calorieBurned)).toString()
        view!!.findViewById<SPLTextView>(R.id.tvBurnedCalorie).text = (calorieBurned).toString()
        view!!.findViewById<SPLTextView>(R.id.tvReceivedCalorie).text = (calorieReceived).toString()
        // Full bar width stands for twice the daily value, and each bar is capped at that width:
        // with w = 400 and tde = 2000, an intake of 1500 gives 150 px and a burn of 300 gives 30
        // px.
        val calorieMax = calorieRemained * 2
        val receivedW = this.rootView.vReceived.parent as View
        // The width is read from vReceived's parent; before layout it is 0, which leaves both bars
        // 1 px wide.
        var w = receivedW.width
        var calorieReceivedW: Int = if (calorieReceived >= calorieMax) w else w * calorieReceived / calorieMax
        var calorieBurnedW: Int = if (calorieBurned >= calorieMax) w else w * calorieBurned / calorieMax
        val calorieReC = calorieReceived + calorieBurned
        // When the two totals together exceed the daily value, the bars are instead split in
        // proportion across the full width: 1900 and 300 against a total of 2200 give 345 and 54
        // px after truncation.
        if (calorieReC > calorieRemained) {
            calorieBurnedW = calorieBurned * w / calorieReC
            calorieReceivedW = calorieReceived * w / calorieReC
        }
        val paramsBurned = this.rootView.vBurned.layoutParams
        // The +1 keeps each bar at least one pixel wide, and assigning layoutParams back makes the
        // view relayout.
        paramsBurned.width = calorieBurnedW + 1
        this.rootView.vBurned.layoutParams = paramsBurned

        val paramsReceived = this.rootView.vReceived.layoutParams
        paramsReceived.width = calorieReceivedW + 1
        this.rootView.vReceived.layoutParams = paramsReceived
    }
    inner class CLR0005VPDelegateImpl : CLR0005VPDelegate {
        @Throws(JSONException::class)
        override fun presenterGetCInfoSuccess(cInfo: CaloriePhysicalLogInfo?) {
            this@CLR0005FR.cInfo = cInfo
            // This is the second step of the chain, issued for the same date; the header needs
            // cInfo set before this reply lands.
            presenter?.getCalorieBR(forDate)
        }

        override fun presenterGetCalorieBRSuccess(burned: Int, received: Int) {
            // The answer can land after the page was left and its view destroyed.
            if (view == null) return
            initComponents()
            // With no info the daily value is 0, so any nonzero intake or burn is split
            // proportionally across the full width.
            updateChartData(burned, received, if (cInfo != null){cInfo?.tde!!.toInt()} else {0})
        }

        override fun hideLoading() {
            // The call is qualified with this@CLR0005FR because, unqualified, it would resolve to
            // this override and recurse.
            this@CLR0005FR.hideLoading()
        }

        override fun showMessage(text: String, title: String, messageType: MessageType) {
            this@CLR0005FR.showMessage(text, title, messageType)
        }
    }

}
