/*
 * Shows one cup match as a header with logos, names and score or kickoff time, above a tabbed
 * pager, and loads the match through a presenter when none was passed in. newInstance stores the
 * match, the ids and the starting tab. onCreateView inflates the layout, creates the presenter
 * with the inner delegate, and then either requests the match or builds the screen at once. On
 * success the delegate stores the match and calls initComponents, which fills the header, attaches
 * the pager and tabs, and then wires the click listeners. Those listeners read the match field
 * when clicked, not when they are set.
 */
package app.cyrilix.de.cups.sp0025

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2

import app.cyrilix.de.R
import app.cyrilix.de.base.activity.FragmentBase
import app.cyrilix.de.base.adapters.cups.TeamsAdapter
import app.cyrilix.de.base.adapters.pagers.cups.SP0025PagerAdapter
import app.cyrilix.de.base.enums.EnumServiceType
import app.cyrilix.de.base.enums.ImageSize
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.enums.cups.MatchResultType
import app.cyrilix.de.base.model.cups.MatchInfo
import app.cyrilix.de.base.utils.FragmentLoader
import app.cyrilix.de.base.utils.SM
import app.cyrilix.de.base.utils.Tools
import app.cyrilix.de.base.view.extension.loadImage
import app.cyrilix.de.base.widgets.SPLButton
import app.cyrilix.de.base.widgets.SPLTextView

import com.bumptech.glide.request.RequestOptions
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.tabs.TabLayoutMediator

class SP0025FR : FragmentBase() {

    private lateinit var rootView : View

    //<editor-fold desc="Private Properties">
    private var adapter: TeamsAdapter? = null
    private var presenter: SP0025VP? = null
    private var canLoadMore = false
    private var list = mutableListOf<Any>()
    private var lastDate: Double = 0.0
    private var matchId: Int = 0
    private var cupId: Int = 0
    private var selectedTapIndex : Int = 0
    private var match: MatchInfo? = null
    //</editor-fold>

    //<editor-fold desc="Overrides">
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        rootView = inflater.inflate(R.layout.sp0025_fr, container, false)

        // The presenter is created only once, so a recreated view reuses it.
        if (presenter == null)
            presenter = SP0025VP(requireContext(), SP0025VPDelegateImpl())
        // A match given to newInstance skips the request; otherwise initComponents runs later from
        // getMatchSuccess.
        if (match == null) fetchMatch() else initComponents()

        return rootView
    }
    //</editor-fold>

    //<editor-fold desc="Private Methods">
    private fun initComponents() {

        // The same placeholder drawable serves all three logos.
        val placeHolder = ContextCompat.getDrawable(requireContext(), R.mipmap.ic_cups_team)
        rootView.findViewById<ShapeableImageView>(R.id.sp0025_alogo).loadImage(
            requireContext(),
            RequestOptions().centerInside(),
            Tools.createMultiSizeImageLink(match?.teamALogo, ImageSize.MEDIUM, true),
            placeHolder)
        rootView.findViewById<ShapeableImageView>(R.id.sp0025_blogo).loadImage(
            requireContext(),
            RequestOptions().centerInside(),
            Tools.createMultiSizeImageLink(match?.teamBLogo, ImageSize.MEDIUM, true),
            placeHolder)
        rootView.findViewById<ShapeableImageView>(R.id.sp0025_cuplogo).loadImage(
            requireContext(),
            RequestOptions().centerInside(),
            Tools.createMultiSizeImageLink(match?.cupLogo, ImageSize.MEDIUM, true),
            placeHolder)
        rootView.findViewById<SPLTextView>(R.id.sp0025_aname).setText(match?.teamATrueName)
        rootView.findViewById<SPLTextView>(R.id.sp0025_bname).setText(match?.teamBTrueName)

        // This is also true when match is null, since a null result type differs from NotReport.
        val isReported = match?.resultType != MatchResultType.NotReport
        rootView.findViewById<SPLTextView>(R.id.sp0025_result).apply {
            // A reported match shows its score at text size 20; otherwise the date and time are
            // shown on two lines.
            text =
                if (isReported){
                    rootView.findViewById<SPLTextView>(R.id.sp0025_result).setTextSize(20.0F)
                    "${match?.score}"
                }
                else "${match?.matchDate}\n${match?.matchTime}"
        }

        // The pager and tabs are set up only once a match exists.
        match?.let {
            rootView.findViewById<ViewPager2>(R.id.view_pager)
                .adapter = SP0025PagerAdapter(it, this@SP0025FR)
            // The mediator calls this block once for each tab when attach runs.
            TabLayoutMediator(rootView.findViewById(R.id.tab_lyt), rootView.findViewById<ViewPager2>(R.id.view_pager)) { tab, position ->
                when (position) {
                    // Tab labels follow enum ordinals, from 0 (Info) to 4 (Matches); position 5
                    // has no enum entry and is matched by the literal.
                    tabTypes.Info.ordinal -> tab.text = getString(R.string.Info)
                    tabTypes.Lineups.ordinal -> tab.text = getString(R.string.Lineups)
                    tabTypes.Events.ordinal -> tab.text = getString(R.string.Events)
                    tabTypes.Gallery.ordinal -> tab.text = getString(R.string.Gallery)
                    tabTypes.Matches.ordinal -> tab.text = getString(R.string.Matches)
                    5 -> tab.text = getString(R.string.Comments)
                }
                // Setting currentItem inside each tab callback leaves the pager on the tab
                // requested through newInstance.
                rootView.findViewById<ViewPager2>(R.id.view_pager).currentItem = selectedTapIndex
            }.attach()
        }

        initListeners()
    }

    private fun initListeners() {

        rootView.findViewById<SPLButton>(R.id.sp0025_back_btn).setOnClickListener {
            finishPage()
        }

        rootView.findViewById<SPLButton>(R.id.sp0025_share_btn).setOnClickListener {
            // Share renders the header layout to a bitmap and saves it under a fixed name. The
            // poster page opens only if that save succeeds and gets the key "cupId:matchId", so
            // cup 7 and match 42 give "7:42". The !! means the match must already be loaded.
            val bitmap = SM.FILE.viewToBitmap(rootView.findViewById<ConstraintLayout>(R.id.sp0025_header))
            if (SM.FILE.saveBitmapToFile(bitmap, "poster_target_image"))
                FragmentLoader.SP.loadPosterPage(requireContext(), EnumServiceType.CupsMatch, "${match!!.cupId}:${matchId}")
        }

        rootView.findViewById<ShapeableImageView>(R.id.sp0025_cuplogo).setOnClickListener {
            match?.let {
                FragmentLoader.CP.loadCupsCupPage(requireContext(), null, it.cupId)
            }
        }

        // One handler serves both team A's logo and its name; team B gets its own handler below.
        val onTeamClick = { _: View ->
            match?.let {
                FragmentLoader.CP.loadCupsTeamPage(requireContext(), null, it.teamA)
            }
        }
        rootView.findViewById<ShapeableImageView>(R.id.sp0025_alogo).setOnClickListener { onTeamClick(it) }
        rootView.findViewById<SPLTextView>(R.id.sp0025_aname).setOnClickListener { onTeamClick(it) }


        val onTeamBClick = { _: View ->
            match?.let {
                FragmentLoader.CP.loadCupsTeamPage(requireContext(), null, it.teamB)
            }
        }
        rootView.findViewById<ShapeableImageView>(R.id.sp0025_blogo).setOnClickListener { onTeamBClick(it) }
        rootView.findViewById<SPLTextView>(R.id.sp0025_bname).setOnClickListener { onTeamBClick(it) }

    }
    /**
     * Clears the paging state and the adapter's progress indicator before fetching the match
     * again.
     */
    private fun refresh() {
        list.clear()
        lastDate = 0.0
        canLoadMore = false
        adapter?.hideProgress()

        fetchMatch()
    }

    private fun fetchMatch() {
        // Uses the ids stored by newInstance or by the success callback; nothing happens while
        // presenter is null.
        presenter?.getMatch(cupId, matchId)
    }
    //</editor-fold>

    //<editor-fold desc="Companion Object">
    companion object {
        /**
         * Every argument has a default. For example, newInstance(matchId = 42, cupId = 7) leaves
         * match null, so onCreateView will fetch the match.
         */
        @JvmStatic
        fun newInstance(match : MatchInfo? = null, matchId:Int = 0, cupId: Int = 0, selectedTabIndex : Int = 0) = SP0025FR().apply {
            this.match = match
            // When matchId or cupId is zero or negative, it is taken from match, so that
            // argument must then be non-null.
            this.matchId = if (matchId <= 0) match!!.matchId else matchId
            this.cupId = if (cupId <= 0) match!!.cupId else cupId
            this.selectedTapIndex = selectedTabIndex
        }
    }
    //</editor-fold>

    //<editor-fold desc="Inner Classes">
    inner class SP0025VPDelegateImpl: SP0025VPDelegate {
        override fun getMatchSuccess(match: MatchInfo) {
            // The qualifier is needed because the parameter shadows the field; matchId is updated
            // from the response, but cupId is not.
            this@SP0025FR.match = match
            matchId = match.matchId
            initComponents()
        }

        override fun hideLoading() {
            // Hides the adapter's progress indicator first, then the base fragment's loading
            // state.
            adapter?.hideProgress()
            this@SP0025FR.hideLoading()
        }

        override fun showMessage(text: String, title: String, messageType: MessageType) {
            // Passes the presenter's message straight to FragmentBase.
            this@SP0025FR.showMessage(text, title, messageType)
        }

    }
    //</editor-fold>

    //<editor-fold desc="Enums">

    enum class tabTypes {
        /**
         * Entry order is significant, because ordinals are compared with pager positions when tabs
         * are labelled.
         */
        Info,
        Lineups,
        Events,
        Gallery,
        Matches

    }
    //</editor-fold>
}
