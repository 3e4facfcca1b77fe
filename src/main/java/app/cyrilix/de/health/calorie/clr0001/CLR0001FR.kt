/*
 * Runs a calorie-profile screen. On a first visit it plays a timed welcome-then-intro overlay, and
 * in every mode it loads today's physical info through the presenter while a loading indicator
 * shows. The presenter answers through the inner delegate. With no saved info the form starts at
 * activity rate AR5. With saved info outside update mode, the welcome is marked done and the
 * screen hands off to the target screen. In update mode the form is filled from the saved values.
 * A successful submit shows the thanks text, and the next button then marks the welcome done and
 * navigates.
 */
package app.cyrilix.de.health.calorie.clr0001

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import app.cyrilix.de.App
import app.cyrilix.de.R
import app.cyrilix.de.base.EnumsAuthDefaultKey
import app.cyrilix.de.base.activity.FragmentBase
import app.cyrilix.de.base.enums.FragmentType
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.enums.health.CalorieActivityRate
import app.cyrilix.de.base.enums.health.CalorieHeightUnit
import app.cyrilix.de.base.enums.health.CalorieWeightUnit
import app.cyrilix.de.base.model.health.CaloriePhysicalLogInfo
import app.cyrilix.de.base.utils.FragmentLoader
import app.cyrilix.de.base.utils.helpers.DateHelper
import app.cyrilix.de.base.widgets.HealthActivityRateSelector
import app.cyrilix.de.base.widgets.SPLButton
import app.cyrilix.de.base.widgets.SPLTextView
import app.cyrilix.de.base.widgets.SPLWeightHeightSelector
import app.cyrilix.de.base.widgets.segmentedButton.SegmentedButton
import app.cyrilix.de.health.HealthTools

class CLR0001FR : FragmentBase() {

    /**
     * Set by the fetch callback, where true means saved info exists; submit passes it so the
     * presenter updates rather than adds.
     */
    private var isPersonFilledFormBefore = false
    /**
     * In update mode the welcome overlay is skipped and saved info fills the form instead of
     * redirecting away.
     */
    var isForUpdate: Boolean = false

    /**
     * Picks where setShownCalorieWelcomeCompleted navigates; null or any value other than
     * HL_FUN_RUN or HL_CALORIE only closes the page.
     */
    var targetFragmentType :FragmentType? = null

    private lateinit var presenter: CLR0001VP
    private lateinit var rootView: View

    companion object {
        @JvmStatic
        fun getInstance(isForUpdate: Boolean = false ,targetFragmentType: FragmentType): CLR0001FR {
            val fragment =CLR0001FR()
            fragment.isForUpdate = isForUpdate
            fragment.targetFragmentType = targetFragmentType
            return fragment
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        rootView = inflater.inflate(R.layout.clr0001_fr, container, false)

        // An existing presenter is kept when the view is rebuilt on the same fragment instance.
        if (!::presenter.isInitialized) {
            presenter = CLR0001VP(this, CLR0001VPDelegateImpl())
        }
        // Must run after rootView is assigned, since every step below finds its views through it.
        initComponents()
        return rootView
    }

    private  fun initComponents() {
        if(!isForUpdate){
            showWelcomeView()
        }

        this.initListeners()
        // The fetch starts in both modes, so the welcome overlay can be on screen while loading.
        this.fetchList()
    }
    private fun showWelcomeView() {
        rootView.findViewById<RelativeLayout>(R.id.rl_welcome).visibility = View.VISIBLE
        rootView.findViewById<SPLTextView>(R.id.clr0001_tv_welcome).visibility = View.VISIBLE
        // After 1.5 seconds the welcome text gives way to the intro text and the next button.
        Handler(Looper.getMainLooper()).postDelayed({
            showIntroTextView()
        }, 1500)
    }

    private fun showIntroTextView() {
        rootView.findViewById<SPLTextView>(R.id.clr0001_tv_welcome).visibility = View.GONE
        rootView.findViewById<SPLTextView>(R.id.clr0001_tv_intro).visibility = View.VISIBLE
        rootView.findViewById<SPLButton>(R.id.clr0001_btnNext).visibility = View.VISIBLE
    }
    private fun showThanksTextView() {
        // Reopens the overlay with intro hidden, so the next button's handler sees the thanks text
        // and finishes the flow.
        rootView.findViewById<RelativeLayout>(R.id.rl_welcome).visibility = View.VISIBLE
        rootView.findViewById<SPLTextView>(R.id.clr0001_tv_intro).visibility = View.GONE
        rootView.findViewById<SPLTextView>(R.id.clr0001_tv_thanks).visibility = View.VISIBLE
    }

    private fun fetchList() {
        showLoading()
        // Today's date from DateHelper, formatted as a server string, selects which day's info is
        // fetched.
        var cal = DateHelper.inapp.currentUTCDate()
        val strForServer = DateHelper.server.currentDateToServerString(cal)
        presenter.getPhysicalInfo(strForServer)
    }

    private fun initListeners() {
        // Each click waits 500 ms, then checks which overlay text is visible. Thanks completes the
        // welcome and navigates. Intro hides itself and the overlay, revealing the form. Otherwise
        // only the overlay is hidden.
        rootView.findViewById<SPLButton>(R.id.clr0001_btnNext).setOnClickListener {
            Handler(Looper.getMainLooper()).postDelayed({
                if(rootView.findViewById<SPLTextView>(R.id.clr0001_tv_thanks).visibility == View.VISIBLE){
                    setShownCalorieWelcomeCompleted()
                }else if (rootView.findViewById<SPLTextView>(R.id.clr0001_tv_intro).visibility == View.VISIBLE) {
                    rootView.findViewById<SPLTextView>(R.id.clr0001_tv_intro).visibility = View.GONE
                    rootView.findViewById<RelativeLayout>(R.id.rl_welcome).visibility = View.GONE
                } else {
                    rootView.findViewById<RelativeLayout>(R.id.rl_welcome).visibility = View.GONE
                }
            }, 500)
        }
        rootView.findViewById<SPLButton>(R.id.clr0001_btn_back).setOnClickListener {
            finishPage()
        }
        // Values are read from the selectors at click time. Target weight is always -1, and
        // isPersonFilledFormBefore makes the presenter choose update or add.
        rootView.findViewById<SPLButton>(R.id.clr0001_btnSubmit).setOnClickListener {
            showLoading()
            presenter.submitForm(
                requireView().findViewById<SPLWeightHeightSelector>(R.id.spl_weight_height_selector).heightValue,
                requireView().findViewById<SPLWeightHeightSelector>(R.id.spl_weight_height_selector).heightUnit.value,
                requireView().findViewById<SPLWeightHeightSelector>(R.id.spl_weight_height_selector).weightValue,
                requireView().findViewById<SPLWeightHeightSelector>(R.id.spl_weight_height_selector).weightUnit.value,
                getBulk(),
                requireView().findViewById<HealthActivityRateSelector>(R.id.spl_health_activity_rate_selector).selectedValue.value,
                -1,
                isPersonFilledFormBefore
            )
        }
    }

    /**
     * Maps the checked segment index to a short: index 0 gives 1 and index 2 gives 3.
     */
    private fun getBulk(): Short {
        val checked = requireView().findViewById<SegmentedButton>(R.id.clr0001_bulkSegment).checkedIndex
        // Bulk is stored 1 to 3 (CalorieBulk); with no segment checked it falls back to 2 (medium).
        return ((checked ?: 1) + 1).toShort()
    }

    private fun setShownCalorieWelcomeCompleted(){
        // The flag is saved before navigating, so the welcome counts as shown even when neither
        // branch below loads a screen.
        App.prefHelper.putBool(true, EnumsAuthDefaultKey.isSHOWN_CALORIE_WELCOME.toString())
        if(targetFragmentType == FragmentType.HL_FUN_RUN){
            FragmentLoader.HL.loadFunRun(requireContext())
        } else if (targetFragmentType == FragmentType.HL_CALORIE) {
            FragmentLoader.HL.loadCalorie(requireContext())
        }
        // Runs after whichever load happened, or alone when none did.
        finishPage()
    }

    /**
     * Receives presenter results on the fragment; hideLoading and showMessage forward to the
     * FragmentBase methods.
     */
    inner class CLR0001VPDelegateImpl : CLR0001VPDelegate {

        override fun hideLoading() {
            this@CLR0001FR.hideLoading()
        }

        override fun presenterGetCInfoSuccess(cInfo: CaloriePhysicalLogInfo?) {
            // Recorded before any branch, so the next submit picks update whenever info came back.
            isPersonFilledFormBefore = cInfo != null

            if(cInfo == null){
                // No saved info, so only the activity selector is preset; the other selector
                // values are left as they are.
                requireView().findViewById<HealthActivityRateSelector>(R.id.spl_health_activity_rate_selector).selectedValue = CalorieActivityRate.AR5
                return
            }else{
                // Saved info outside update mode skips the form entirely: the welcome is marked
                // done and the screen hands off.
                if(!isForUpdate){
                    setShownCalorieWelcomeCompleted()
                    return
                }
            }

            // Weight is shown as stored for KG and otherwise passed through HealthTools.kgToPO;
            // the unit is set on the selector before its value.
            val weightUnit = CalorieWeightUnit.fromString(cInfo.weightUnit)
            requireView().findViewById<SPLWeightHeightSelector>(R.id.spl_weight_height_selector).weightUnit = weightUnit
            requireView().findViewById<SPLWeightHeightSelector>(R.id.spl_weight_height_selector).weightValue =
                if(weightUnit == CalorieWeightUnit.KG)
                    cInfo.weight
                else HealthTools.kgToPO(cInfo.weight, 0)
            // Height follows the same pattern, shown as stored for CM and otherwise converted with
            // HealthTools.cmToFT.
            val heightUnit = CalorieHeightUnit.fromString(cInfo.heightUnit)
            requireView().findViewById<SPLWeightHeightSelector>(R.id.spl_weight_height_selector).heightUnit = heightUnit
            requireView().findViewById<SPLWeightHeightSelector>(R.id.spl_weight_height_selector).heightValue =
                if(heightUnit == CalorieHeightUnit.CM)
                    cInfo.height
                else HealthTools.cmToFT(cInfo.height, 0)
            requireView().findViewById<HealthActivityRateSelector>(R.id.spl_health_activity_rate_selector).selectedValue =
                CalorieActivityRate.fromString(cInfo.activity)

        }

        override fun presenterFormSubmitSuccess() {
            // Shows the thanks text so the next click completes the welcome and navigates.
            showThanksTextView()
        }

        override fun showMessage(text: String, title: String, messageType: MessageType) {
            this@CLR0001FR.showMessage(text, title, messageType)
        }
    }
}
