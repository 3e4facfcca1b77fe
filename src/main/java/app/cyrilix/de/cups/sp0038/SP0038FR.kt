/*
 * Shows one cup's detail screen: a header with logo, title, host country, date range and colors, a
 * four-tab pager, and a winner celebration. When it is created with a CupInfo, the header is
 * filled at once. Otherwise the presenter is asked for the cup by id, and the header is filled
 * when the delegate's getCupSuccess arrives. If the cup's winner id is above zero, the winning
 * team is requested, its logo is loaded as a 128 by 128 bitmap, and the confetti view starts with
 * the team's short name.
 */
package app.cyrilix.de.cups.sp0038

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton

import androidx.viewpager2.widget.ViewPager2

import app.cyrilix.de.R
import app.cyrilix.de.base.activity.FragmentBase
import app.cyrilix.de.base.adapters.cups.CupsAdapter
import app.cyrilix.de.base.adapters.pagers.cups.SP0038PagerAdapter
import app.cyrilix.de.base.enums.ImageSize
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.enums.cups.SportTypes
import app.cyrilix.de.base.model.cups.CupInfo
import app.cyrilix.de.base.model.cups.TeamInfo
import app.cyrilix.de.base.utils.Tools
import app.cyrilix.de.base.view.extension.loadImage
import app.cyrilix.de.base.view.extension.removeDigitsAndDashes
import app.cyrilix.de.base.widgets.ConfettiWinnerView
import app.cyrilix.de.base.widgets.SPLTextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

import kotlin.jvm.JvmStatic

class SP0038FR : FragmentBase() {

    private var cup: CupInfo? = null
    private var adapter: CupsAdapter? = null
    private var lastDate = 0.0
    private var canLoadMore = false
    /**
     * Cleared by refreshNotifications, together with lastDate and canLoadMore, before the cup is
     * fetched again.
     */
    private val list = mutableListOf<Any>()
    private var presenter: SP0038VP? = null
    private var cupId = 0
    /**
     * Pager page shown once the tabs are attached; positions 0 to 3 are Info, Standings, Matches
     * and Teams.
     */
    private var selectedTapIndex = 0

    lateinit var rootView: View

    /**
     * Declared in the same order as the tab positions labelled in initComponents.
     */
    enum class TabTypes {
        Info, Standing, Matches, Teams,
    }

    companion object {
        @JvmStatic
        fun newInstance(
            cup: CupInfo? = null,
            cupId: Int = 0,
            selectedTabIndex: Int = 0
        ) = SP0038FR().apply {
            this.cup = cup
            // Callers must pass either a positive cupId or a non-null cup; with neither,
            // this throws a NullPointerException.
            this.cupId = if (cupId > 0) cupId else cup!!.cupId
            this.selectedTapIndex = selectedTabIndex
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        rootView = inflater.inflate(R.layout.sp0038_fr, container, false)

        // The presenter is created only once per fragment instance, so a recreated view reuses the
        // same presenter and delegate.
        if (presenter == null) {
            presenter = SP0038VP(requireContext(), SP0038VPDelegateImpl())
        }
        // Without a cup, initComponents runs later, from getCupSuccess, after the presenter
        // answers.
        if (cup == null) {
            fetchCup()
        } else
            initComponents()


        return rootView
    }

    private fun initComponents() {
        rootView.findViewById<ShapeableImageView>(R.id.sp0038_cup_logo).loadImage(
            requireContext(),
            options = RequestOptions().centerInside(),
            url = Tools.createMultiSizeImageLink(cup?.logo, ImageSize.MEDIUM, isContent = true)
        )
        // A null title leaves the text null; otherwise digits and dashes are stripped before
        // display.
        rootView.findViewById<SPLTextView>(R.id.sp0038_cup_title).text =
            if (cup != null && cup?.title != null) cup?.title?.removeDigitsAndDashes() else null


        rootView.findViewById<SPLTextView>(R.id.sp0038_cup_country).text = cup?.hostCountry

        rootView.findViewById<SPLTextView>(R.id.sp0038_cup_date_period).text =
            "${cup?.startDate} - ${cup?.endDate}"

        // When no color is given, the layout's own background stays.
        if (cup?.backgroundColor != null)
            rootView.setBackgroundColor(cup?.backgroundColor!!)


        if (cup?.titleColor != null) {
            rootView.findViewById<SPLTextView>(R.id.sp0038_cup_title)
                .setTextColor(cup?.titleColor!!)
            // Unselected tabs take the subtitle color and the selected tab takes the title color,
            // so subTitleColor must be non-null whenever titleColor is set.
            rootView.findViewById<TabLayout>(R.id.tab_lyt)
                .setTabTextColors(cup?.subTitleColor!!, cup?.titleColor!!);
        }
        if (cup?.subTitleColor != null) {
            rootView.findViewById<SPLTextView>(R.id.sp0038_cup_country)
                .setTextColor(cup?.subTitleColor!!)
            rootView.findViewById<SPLTextView>(R.id.sp0038_cup_date_period)
                .setTextColor(cup?.subTitleColor!!)
        }




        // sportId must exactly match a SportTypes constant name, or valueOf throws
        // IllegalArgumentException.
        rootView.findViewById<ViewPager2>(R.id.view_pager).adapter =
            SP0038PagerAdapter(cupId, SportTypes.valueOf(cup!!.sportId), this)

        TabLayoutMediator(rootView.findViewById(R.id.tab_lyt),
            rootView.findViewById(R.id.view_pager), { tab, position ->
                when (position) {
                    0 -> {
                        tab.text = getString(R.string.Info)
                    }
                    1 -> {
                        tab.text = getString(R.string.Standings)
                    }
                    2 -> {
                        tab.text = getString(R.string.Matches)
                    }
                    3 -> {
                        tab.text = getString(R.string.Teams)
                    }
                }
                // This runs inside the per-tab callback, so each tab set up by the mediator sets
                // the pager to the same selectedTapIndex.
                rootView.findViewById<ViewPager2>(R.id.view_pager).currentItem =
                    selectedTapIndex
            }).attach()
        initListeners()

        // winner must be non-null here. For example, a winner of 7 shows the loading indicator and
        // requests team 7, while 0 hides the confetti view.
        if (cup!!.winner!! > 0) {
            showLoading()
            presenter?.getTeam(cup!!.winner!!)
        } else
            rootView.findViewById<ConfettiWinnerView>(R.id.winnerView).visibility = View.GONE
    }

    private fun initListeners() {
        rootView.findViewById<ShapeableImageView>(R.id.sp0038_cup_iv_info).setOnClickListener {
            showPopupDialogWithText(cup!!.description);
        }
        rootView.findViewById<ImageButton>(R.id.sp0038_back_btn).setOnClickListener { finishPage() }
    }

    /**
     * Resets the paging state and fetches the cup again; the answer re-runs initComponents through
     * getCupSuccess.
     */
    private fun refreshNotifications() {
        list.clear()
        lastDate = 0.0
        canLoadMore = false
        adapter?.hideProgress()
        fetchCup()
    }


    private fun fetchCup() {
        presenter?.getCup(cupId)
    }

    inner class SP0038VPDelegateImpl : SP0038VPDelegate {


        override fun getCupSuccess(cup: CupInfo) {
            this@SP0038FR.cup = cup
            // Taking the id from the fetched cup keeps the pager adapter built in initComponents
            // on the same cup.
            this@SP0038FR.cupId = cup.cupId
            initComponents()
        }

        override fun getTeamSuccess(team: TeamInfo) {
            showBitmap(
                team,
                Tools.createMultiSizeImageLink(team.logo, ImageSize.MEDIUM, true)
            )
        }

        /**
         * Loading is hidden only in onResourceReady, so if the logo never loads, the indicator
         * shown before getTeam stays visible.
         */
        private fun showBitmap(team: TeamInfo, src: String?) {
            Glide.with(requireContext())
                .asBitmap()
                .load(src)
                .into(
                    (object : SimpleTarget<Bitmap>(128, 128) {


                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap>?
                        ) {
                            // This resolves to the delegate's hideLoading, which hides both the
                            // adapter's progress and the fragment's loading indicator.
                            hideLoading()
                            rootView.findViewById<ConfettiWinnerView>(R.id.winnerView)
                                .dismissOnViewClick = true
                            rootView.findViewById<ConfettiWinnerView>(R.id.winnerView)
                                .start(resource, team.shortName)
                        }


                    })
                )
        }

        override fun hideLoading() {
            // adapter is never assigned in this class, so the safe call skips it while it is null.
            adapter?.hideProgress()
            this@SP0038FR.hideLoading()
        }

        override fun showMessage(text: String, title: String, messageType: MessageType) {
            this@SP0038FR.showMessage(text, title, messageType)
        }
    }
}
