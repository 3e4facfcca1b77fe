/*
 * Shows one event's detail screen: a header with team logos, names, tournament line and either a
 * score or a start time, plus a tabbed pager below it. newInstance stores an event and/or id, and
 * onCreateView inflates the layout and creates the presenter once. It then either renders the
 * stored event straight away or asks the presenter to fetch it by eventId. The presenter answers
 * through CP0002VPDelegateImpl, whose success callback stores the event and runs initComponents.
 * initComponents fills the header, attaches the pager and tabs, and wires the click listeners.
 */
package app.cyrilix.de.cups.cp0002

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager2.widget.ViewPager2
import app.cyrilix.de.R
import app.cyrilix.de.base.activity.FragmentBase
import app.cyrilix.de.base.adapters.pagers.cups.CP0002PagerAdapter
import app.cyrilix.de.base.enums.EnumServiceType
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.model.cups.APIEventInfo
import app.cyrilix.de.base.utils.FragmentLoader
import app.cyrilix.de.base.utils.SM
import app.cyrilix.de.base.utils.helpers.DateHelper
import app.cyrilix.de.base.widgets.SPLButton
import app.cyrilix.de.base.widgets.SPLTextView
import app.cyrilix.de.cups.CupsAPIFactory
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import java.util.Date

class CP0002FR : FragmentBase() {
    enum class tabTypes { Info }

    private var event: APIEventInfo? = null
    /**
     * Id used both for fetching the event and for opening the poster page.
     */
    private var eventId: Int = 0
    /**
     * Pager page selected whenever the tab mediator configures a tab.
     */
    private var selectedTapIndex: Int = 0

    private lateinit var rootView: View
    private var presenter: CP0002VP? = null
    private val list = mutableListOf<Any>()

    companion object {
        @JvmStatic
        fun newInstance(
            event: APIEventInfo? = null,
            eventId: Int = 0,
            selectedTabIndex: Int = 0
        ): CP0002FR {
            return CP0002FR().apply {
                this.event = event
                // Callers must pass a positive eventId or a non-null event; with neither, event!!
                // throws.
                this.eventId = if (eventId > 0) eventId else event!!.id
                this.selectedTapIndex = selectedTabIndex
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.cp0002_fr, container, false)

        // The presenter survives view recreation, so it is built only on the first onCreateView.
        if (presenter == null) {
            presenter = CP0002VP(requireContext(), CP0002VPDelegateImpl())
        }
        // With no event passed in, the header stays empty until getEventSuccess calls
        // initComponents.
        if (event == null) fetchEvent()
        else initComponents()

        return rootView
    }

    private fun initComponents() {
        // Both callers set event first, so the non-null assertion holds on these paths.
        val event = this.event!!

        CupsAPIFactory.loadTeamLogo(event.homeTeam.id, event.homeTeam.name, rootView.findViewById(R.id.cp0002_alogo))
        CupsAPIFactory.loadTeamLogo(event.awayTeam.id, event.awayTeam.name, rootView.findViewById(R.id.cp0002_blogo))
        // optJSONObject skips the cup logo when uniqueTournament is absent.
        event.tournament.optJSONObject("uniqueTournament")?.let { tournament ->
            tournament.getInt("id").let { id ->
                CupsAPIFactory.loadUniqueTournamentLogo(id, event.tournament.optString("name"), rootView.findViewById(R.id.cp0002_cuplogo))
            }
        }

        rootView.findViewById<SPLTextView>(R.id.cp0002_aname).text = event.homeTeam.name
        rootView.findViewById<SPLTextView>(R.id.cp0002_bname).text = event.awayTeam.name

        // The getJSONObject and getString calls throw if category, sport or name is missing, for
        // example yielding "Football, Cup, Round 3".
        rootView.findViewById<SPLTextView>(R.id.cp0002_tournament).text =
            event.tournament.getJSONObject("category").getJSONObject("sport").getString("name") + ", " +
                    event.tournament.getString("name") + ", Round " + event.roundInfo?.getInt("round")

        val liveEventCodes = listOf(0, 60, 70)
        // Status codes 0, 60 and 70 take the start-time branch; any other code, e.g. 100, shows
        // the score like "2 : 1" at 20sp.
        val isNotLive = !liveEventCodes.contains(event.status!!.getInt("code"))
        rootView.findViewById<SPLTextView>(R.id.cp0002_result).apply {
            if(isNotLive) {
                this.textSize = 20f
                this.text = event.homeScore.display.toString() + " : " + event.awayScore.display.toString()
            } else {
                // startTimestamp is in seconds, so it is multiplied by 1000 for Date; " - "
                // becomes a line break to split date and time.
                this.text = DateHelper.server.toDateTimeString(Date(event.startTimestamp.toLong() * 1000)).replace(" - ", "\n")
            }
        }

        val viewPager = rootView.findViewById<ViewPager2>(R.id.view_pager)
        viewPager.adapter = CP0002PagerAdapter(event, this)

        val tabLayout = rootView.findViewById<TabLayout>(R.id.tab_lyt)
        // One label per page of CP0002PagerAdapter.
        TabLayoutMediator(tabLayout, viewPager) { tab, pos ->
            when (pos) {
                0 -> {
                    tab.text = getString(R.string.Info)
                }
                1 -> {
                    tab.text = getString(R.string.Lineups)
                }
                2 -> tab.text = getString(R.string.Statistics)
            }
            // Runs for every tab the mediator configures, so the selected page is reapplied each
            // time.
            rootView.findViewById<ViewPager2>(R.id.view_pager).currentItem = selectedTapIndex
        }.attach()

        initListeners()
    }

    private fun initListeners() {
        rootView.findViewById<SPLButton>(R.id.cp0002_back_btn).setOnClickListener {

            finishPage()
        }

        rootView.findViewById<SPLButton>(R.id.cp0002_share_btn).setOnClickListener {
            val targetImage: ConstraintLayout = rootView.findViewById(R.id.cp0002_header)
            // Renders only the header layout, not the whole screen, into the shared image.
            val bitmap = SM.FILE.viewToBitmap(targetImage)
            var saved = SM.FILE.saveBitmapToFile(bitmap, "poster_target_image")
            if(saved) {
                // The poster page opens only when the bitmap was saved, and it receives the event
                // id as text.
                FragmentLoader.SP.loadPosterPage(requireContext(), EnumServiceType.APICupsEvent, eventId.toString())
            }
        }

        rootView.findViewById<ShapeableImageView>(R.id.cp0002_cuplogo).setOnClickListener {
        }

        // Team navigation is skipped while event is still null.
        rootView.findViewById<ShapeableImageView>(R.id.cp0002_alogo).setOnClickListener { clickedView ->
            event?.let { FragmentLoader.CP.loadCupsAPITeamPage(requireContext(), null, it.homeTeam.id) }
        }
        rootView.findViewById<SPLTextView>(R.id.cp0002_aname).setOnClickListener { clickedView ->
            event?.let { FragmentLoader.CP.loadCupsAPITeamPage(requireContext(), null, it.homeTeam.id) }
        }
        rootView.findViewById<ShapeableImageView>(R.id.cp0002_blogo).setOnClickListener { clickedView ->
            event?.let { FragmentLoader.CP.loadCupsAPITeamPage(requireContext(), null, it.awayTeam.id) }
        }
        rootView.findViewById<SPLTextView>(R.id.cp0002_bname).setOnClickListener { clickedView ->
            event?.let { FragmentLoader.CP.loadCupsAPITeamPage(requireContext(), null, it.awayTeam.id) }
        }
    }

    private fun refresh() {
        // Clears the cached list before requesting the event again.
        list.clear()
        fetchEvent()
    }

    private fun fetchEvent() {
        // Loading stays visible until the presenter calls hideLoading through the delegate.
        showLoading()
        presenter?.getEvent(eventId)
    }

    /**
     * Forwards presenter callbacks into this fragment's state and UI methods.
     */
    inner class CP0002VPDelegateImpl : CP0002VPDelegate {
        override fun getEventSuccess(event: APIEventInfo) {
            this@CP0002FR.event = event
            // The id from the response replaces the requested one for later shares and fetches.
            this@CP0002FR.eventId = event.id

            // Each success rebuilds the header, the pager adapter and the listeners from the new
            // event.
            initComponents()
        }

        override fun hideLoading() { this@CP0002FR.hideLoading() }
        override fun showMessage(text: String, title: String, messageType: MessageType) {
            this@CP0002FR.showMessage(text, title, messageType)
        }
    }
}
