/*
 * Shows a cup tournament's header (logo, cleaned title, category line and season year) from two
 * JSON objects, and hosts a two-tab pager whose pages CP0004PagerAdapter builds from the season
 * and tournament ids. The JSON objects must be supplied through newInstance before the view is
 * created, since the id getters and initComponents read them with !!. onCreateView creates the
 * presenter once, then initComponents fills the header, attaches the tab mediator, wires the info
 * and back buttons and hides the confetti view. The inner delegate passes loading and message
 * callbacks on to the base fragment.
 */
package app.cyrilix.de.cups.cp0004

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager2.widget.ViewPager2
import app.cyrilix.de.R
import app.cyrilix.de.base.activity.FragmentBase
import app.cyrilix.de.base.adapters.cups.CupsAdapter
import app.cyrilix.de.base.adapters.pagers.cups.CP0004PagerAdapter
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.model.cups.CupInfo
import app.cyrilix.de.base.model.cups.TeamInfo
import app.cyrilix.de.base.view.extension.removeDigitsAndDashes
import app.cyrilix.de.base.widgets.ConfettiWinnerView
import app.cyrilix.de.base.widgets.SPLButton
import app.cyrilix.de.base.widgets.SPLTextView
import app.cyrilix.de.cups.CupsAPIFactory
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import org.json.JSONObject

class CP0004FR : FragmentBase() {
    private var seasons: JSONObject? = null
    private var uniqueTournament: JSONObject? = null
    lateinit var rootView: View
    private var presenter: CP0004VP? = null
    private var adapter: CupsAdapter? = null
    private var canLoadMore: Boolean = false
    private var lastDate: Double = 0.0
    /**
     * Page the pager opens on, matching the mediator's positions: 0 is Standings and 1 is Events.
     */
    private var selectedTapIndex: Int = 0

    private val list: MutableList<Any> = mutableListOf()

    enum class TabTypes {
        Standing, Events,
    }

    companion object {
        /**
         * Creates a new instance of fragment CP0004FR.
         *
         * @param selectedTabIndex tab to select: 0 : standings - 1 : events
         *
         * @return A new instance of fragment CP0004FR.
         */
        @JvmStatic
        fun newInstance(seasons: JSONObject, uniqueTournament: JSONObject, selectedTabIndex: Int = 0) =
            CP0004FR().apply {
                this.seasons = seasons
                this.uniqueTournament = uniqueTournament
                this.selectedTapIndex = selectedTabIndex
            }
    }

    /**
     * Both ids are read from the JSON on every access, so getInt throws if the object was never
     * set or has no "id".
     */
    private val seasonsId: Int get() = seasons!!.getInt("id")
    private val uniqueTournamentId: Int get() = uniqueTournament!!.getInt("id")

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.cp0004_fr, container, false)
        // The fragment instance can outlive its view, so an existing presenter is kept when the
        // view is inflated again.
        if (presenter == null)
            presenter = CP0004VP(requireContext(), CP0004VPDelegateImpl())
        this.fetchCup()
        this.initComponents()
        return rootView
    }

    private fun initComponents() {
        val uniqueTournamentId = this.uniqueTournamentId
        val nameTournament = uniqueTournament!!.getString("name")
        rootView.findViewById<ShapeableImageView>(R.id.cp0004_cup_logo).apply {
            CupsAPIFactory.loadUniqueTournamentLogo(uniqueTournamentId, nameTournament, this)
        }
        // Only the title has digits and dashes stripped; the logo loader above gets the raw name.
        rootView.findViewById<SPLTextView>(R.id.cp0004_cup_title).text = uniqueTournament!!.getString("name").removeDigitsAndDashes()
        uniqueTournament!!.getJSONObject("category").apply {
            // country may be absent, and then it and its separator are left out. sport has no null
            // check, so a category without it throws here.
            rootView.findViewById<SPLTextView>(R.id.cp0004_cup_country).text =
                "${this.optJSONObject("country")?.optString("name")?.let { "$it - " } ?: ""}${this.optJSONObject("sport").optString("name")}"
        }

        rootView.findViewById<SPLTextView>(R.id.cp0004_cup_date_period).text = seasons!!.getString("year")

        // The pager adapter gets only the two ids, so each page loads its own data rather than
        // reusing these JSON objects.
        rootView.findViewById<ViewPager2>(R.id.view_pager).adapter = CP0004PagerAdapter(seasonsId = seasonsId,uniqueTournamentId = uniqueTournamentId, this)
        // The mediator calls this block once per pager position when attach() runs and uses it to
        // label each tab.
        TabLayoutMediator(rootView.findViewById<TabLayout>(R.id.tab_lyt), rootView.findViewById<ViewPager2>(R.id.view_pager)
        ) { tab, position ->
            when (position) {
                0 -> {
                    // Any position other than 0 or 1 leaves the tab without text.
                    tab.text = getString(R.string.Standings)
                }
                1 -> {
                    tab.text = getString(R.string.Events)
                }
            }
            // This runs for every tab the mediator configures and sets the same page each time;
            // with selectedTabIndex 1 the pager opens on Events.
            rootView.findViewById<ViewPager2>(R.id.view_pager).currentItem = selectedTapIndex
        }.attach()

        this.initListeners()
        (rootView.findViewById<ConfettiWinnerView>(R.id.winnerView)).visibility = View.GONE
    }


    private fun initListeners() {
        rootView.findViewById<ShapeableImageView>(R.id.cp0004_cup_iv_info).setOnClickListener {
            // getString throws when the tournament has no "description", so a tap on the info icon
            // fails for such a tournament.
            uniqueTournament!!.getString("description").apply {
                this@CP0004FR.showPopupDialogWithText(this)
            }
        }
        rootView.findViewById<SPLButton>(R.id.cp0004_back_btn).setOnClickListener {
            finishPage()
        }
    }

    private fun refreshNotifications() {
        this.list.clear()
        this.lastDate = 0.0
        this.canLoadMore = false
        this.adapter?.hideProgress()
        this.fetchCup()
    }

    private fun fetchCup() {}

    inner class CP0004VPDelegateImpl : CP0004VPDelegate {

        override fun getCupSuccess(cup: CupInfo) {
        }

        override fun getTeamSuccess(team: TeamInfo) {
        }

        private fun showBitmap(team: TeamInfo, src: String) {
            Glide.with(requireContext())
                .asBitmap()
                .load(src)
                .into(object : SimpleTarget<Bitmap?>(128, 128) {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap?>?
                    ) {
                        hideLoading()
                        (rootView.findViewById<ConfettiWinnerView>(R.id.winnerView))
                            .dismissOnViewClick = true
                        (rootView.findViewById<ConfettiWinnerView>(R.id.winnerView))
                            .start(resource, team.shortName)
                    }
                })
        }

        /**
         * Clears the adapter's progress row when an adapter is set, then the fragment's own
         * loading indicator. The qualified call reaches the fragment's method instead of recursing
         * into this one.
         */
        override fun hideLoading() {
            this@CP0004FR.adapter?.hideProgress()
            this@CP0004FR.hideLoading()
        }

        /**
         * The qualified call forwards to the fragment's showMessage, so presenter messages use the
         * fragment's dialog handling.
         */
        override fun showMessage(text: String, title: String, messageType: MessageType) {
            this@CP0004FR.showMessage(text, title, messageType)
        }
    }
}
