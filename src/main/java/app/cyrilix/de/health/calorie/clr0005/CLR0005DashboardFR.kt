/*
 * Shows a calorie profile (height, weight, BMI, target weight, bulk and activity rate) and lets
 * each value be edited in a bottom sheet. newInstance stores the profile in cInfo. onCreateView
 * inflates the layout, creates the presenter once, wires the row listeners and fills the text
 * views from the computed getters. Each row tap prepares one sheet, prefills its selector from
 * those getters, and hands the chosen value to the presenter. The presenter's onSuccess callback
 * writes the value back into cInfo and refreshes that row's text. The getters treat cInfo's height
 * as centimetres and weights as kilograms, converting them into the stored display unit.
 */
package app.cyrilix.de.health.calorie.clr0005

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.widget.LinearLayoutCompat

import app.cyrilix.de.R
import app.cyrilix.de.base.activity.FragmentBase
import app.cyrilix.de.base.enums.health.CalorieActivityRate
import app.cyrilix.de.base.enums.health.CalorieBulk
import app.cyrilix.de.base.enums.health.CalorieHeightUnit
import app.cyrilix.de.base.enums.health.CalorieWeightUnit
import app.cyrilix.de.base.model.health.CaloriePhysicalLogInfo
import app.cyrilix.de.base.utils.helpers.BottomSheetHelper
import app.cyrilix.de.base.view.extension.rounded
import app.cyrilix.de.base.widgets.HealthActivityRateSelector
import app.cyrilix.de.base.widgets.SPLButton
import app.cyrilix.de.base.widgets.SPLTextView
import app.cyrilix.de.base.widgets.SPLWeightHeightSelector
import app.cyrilix.de.base.widgets.segmentedButton.SegmentedButton
import app.cyrilix.de.health.HealthTools

import com.google.android.material.bottomsheet.BottomSheetBehavior

class CLR0005DashboardFR : FragmentBase() {

    private lateinit var rootView: View
    private lateinit var presenter: CLR0005DashboardVP

    private var bottomSheetBehavior: BottomSheetBehavior<View>? = null
    private lateinit var menuBottomSheet: LinearLayout

    /**
     * The profile backing every getter, assigned by newInstance. While it is null the getters
     * return 0.0, an empty unit, MEDIUM bulk or AR5, so the screen still renders.
     */
    var cInfo: CaloriePhysicalLogInfo? = null

    companion object {
        @JvmStatic
        fun newInstance(cInfo: CaloriePhysicalLogInfo): CLR0005DashboardFR {
            // The profile is set as a plain property rather than through fragment arguments, so
            // the caller must go through this factory before the view is created.
            val fr = CLR0005DashboardFR()
            fr.cInfo = cInfo
            return fr
        }
    }

    // ---------------------------------------------------------------------------
    // Lifecycle
    // ---------------------------------------------------------------------------

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        rootView = inflater.inflate(R.layout.clr0005_dashboard_fr, container, false)
        // The guard keeps the existing presenter when the view is created again for the same
        // fragment instance.
        if (!::presenter.isInitialized) presenter = CLR0005DashboardVP(this)
        // This must run after rootView is assigned, because both the listeners and updateChartData
        // look up views through it.
        initComponents()
        return rootView
    }

    private fun initComponents() {
        initListeners()
        updateChartData()
    }

    private fun initListeners() {
        rootView.findViewById<LinearLayoutCompat>(R.id.llHeightI)
            .setOnClickListener { showHeightUpdaterBottomSheet() }
        rootView.findViewById<LinearLayoutCompat>(R.id.llWeightI)
            .setOnClickListener { showWeightUpdaterBottomSheet() }
        rootView.findViewById<LinearLayoutCompat>(R.id.llTargetWeight)
            .setOnClickListener { showTargetWeightUpdaterBottomSheet() }
        rootView.findViewById<LinearLayoutCompat>(R.id.llHealthActivityRate)
            .setOnClickListener { showActivityRateUpdaterBottomSheet() }
        rootView.findViewById<LinearLayoutCompat>(R.id.llBulk)
            .setOnClickListener { showBulkUpdaterBottomSheet() }
    }

    // ---------------------------------------------------------------------------
    // BottomSheet setup
    // ---------------------------------------------------------------------------

    private fun setupMenuBottomSheet(layoutId: Int) {
        // Every sheet shares this field, so it always points at the sheet opened most recently.
        // The update buttons below are looked up inside it.
        menuBottomSheet = rootView.findViewById(layoutId)
        val helper = BottomSheetHelper(menuBottomSheet)
        // The dim background is shared by all sheets, and tapping it closes whichever sheet is
        // current.
        rootView.findViewById<View>(R.id.dim_background).setOnClickListener { hideBottomSheet() }
        // The behaviour is replaced on every open, so hideBottomSheet and onBackPressed act on the
        // latest sheet.
        bottomSheetBehavior = helper.setupBottomSheet(rootView.findViewById(R.id.dim_background))
    }

    fun hideBottomSheet() {
        // The safe call makes this a no-op until some sheet has been set up.
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
    }

    private fun onBackPressed() {
        // Only a fully expanded sheet absorbs the back action. In any other state, including no
        // sheet at all, the page is finished.
        if (bottomSheetBehavior != null && bottomSheetBehavior!!.state == BottomSheetBehavior.STATE_EXPANDED) {
            hideBottomSheet()
        } else {
            finishPage()
        }
    }

    // ---------------------------------------------------------------------------
    // Height updater
    // ---------------------------------------------------------------------------

    private fun showHeightUpdaterBottomSheet() {
        setupMenuBottomSheet(R.id.layout_height_updater_sheet)

        // The unit is set before the value so that the selector interprets the prefilled number in
        // that unit.
        requireView().findViewById<SPLWeightHeightSelector>(R.id.spl_heightSelector).heightUnit =
            CalorieHeightUnit.fromString(heightUnit)
        requireView().findViewById<SPLWeightHeightSelector>(R.id.spl_heightSelector).heightValue =
            height.toString().toDouble()

        // setOnClickListener replaces the previous handler, so reopening the sheet never stacks
        // duplicate update calls.
        menuBottomSheet.findViewById<SPLButton>(R.id.menu_update_btn).setOnClickListener {
            showLoading()
            presenter.updateHeight(
                requireView().findViewById<SPLWeightHeightSelector>(R.id.spl_heightSelector).heightValue,
                requireView().findViewById<SPLWeightHeightSelector>(R.id.spl_heightSelector).heightUnit.value,
                onSuccess = {
                    cInfo?.height = requireView().findViewById<SPLWeightHeightSelector>(R.id.spl_heightSelector).let { if (it.heightUnit == CalorieHeightUnit.FT) it.heightValue / HealthTools.cmToFT(1.0) else it.heightValue }
                    cInfo?.heightUnit = requireView().findViewById<SPLWeightHeightSelector>(R.id.spl_heightSelector).heightUnit.value
                    requireView().findViewById<SPLTextView>(R.id.tvHeightValue).text =
                        "$height $heightUnit"
                    hideLoading(); hideBottomSheet()
                },
                onFailure = { hideLoading(); hideBottomSheet() }
            )
        }

        // The sheet is expanded only after its selector and button are configured.
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    // ---------------------------------------------------------------------------
    // Weight updaters
    // ---------------------------------------------------------------------------

    private fun showWeightUpdaterBottomSheet() {
        setupMenuBottomSheet(R.id.layout_weight_updater_sheet)

        requireView().findViewById<SPLWeightHeightSelector>(R.id.spl_weightSelector).weightUnit =
            CalorieWeightUnit.fromString(weightUnit)
        requireView().findViewById<SPLWeightHeightSelector>(R.id.spl_weightSelector).weightValue =
            weight

        menuBottomSheet.findViewById<SPLButton>(R.id.menu_update_btn).setOnClickListener {
            showLoading()
            presenter.updateWeight(
                requireView().findViewById<SPLWeightHeightSelector>(R.id.spl_weightSelector).weightValue,
                requireView().findViewById<SPLWeightHeightSelector>(R.id.spl_weightSelector).weightUnit.value,
                onSuccess = {
                    cInfo?.weight = requireView().findViewById<SPLWeightHeightSelector>(R.id.spl_weightSelector).let { if (it.weightUnit == CalorieWeightUnit.PO) it.weightValue / HealthTools.kgToPO(1.0) else it.weightValue }
                    cInfo?.weightUnit = requireView().findViewById<SPLWeightHeightSelector>(R.id.spl_weightSelector).weightUnit.value
                    requireView().findViewById<SPLTextView>(R.id.tvWeightValue).text = "$weight $weightUnit"
                    hideLoading(); hideBottomSheet()
                },
                onFailure = { hideLoading(); hideBottomSheet() }
            )
            // The sheet closes as soon as the request is issued, so the callbacks' own
            // hideBottomSheet calls find it already hidden.
            hideBottomSheet()
        }

        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    private fun showTargetWeightUpdaterBottomSheet() {
        setupMenuBottomSheet(R.id.layout_weight_updater_sheet)

        requireView().findViewById<SPLWeightHeightSelector>(R.id.spl_weightSelector).weightUnit =
            CalorieWeightUnit.fromString(weightUnit)
        requireView().findViewById<SPLWeightHeightSelector>(R.id.spl_weightSelector).weightValue =
            targetWeight
        // View.rootView is the top of the view hierarchy, so this lookup searches the whole
        // window. Disabling the unit picker keeps the target in the current weightUnit, which is
        // why onSuccess below leaves weightUnit untouched.
        requireView().findViewById<SPLWeightHeightSelector>(R.id.spl_weightSelector)
            .rootView.findViewById<SegmentedButton>(R.id.weight_picker_unit).isEnabled = false

        menuBottomSheet.findViewById<SPLButton>(R.id.menu_update_btn).setOnClickListener {
            showLoading()
            presenter.updateTargetWeight(
                requireView().findViewById<SPLWeightHeightSelector>(R.id.spl_weightSelector).weightValue,
                requireView().findViewById<SPLWeightHeightSelector>(R.id.spl_weightSelector).weightUnit.value,
                onSuccess = {
                    cInfo?.targetWeight = requireView().findViewById<SPLWeightHeightSelector>(R.id.spl_weightSelector).let { if (it.weightUnit == CalorieWeightUnit.PO) it.weightValue / HealthTools.kgToPO(1.0) else it.weightValue }
                    requireView().findViewById<SPLTextView>(R.id.tvTargetWeightValue).text =
                        "$targetWeight $weightUnit"
                    hideLoading(); hideBottomSheet()
                },
                onFailure = { hideLoading(); hideBottomSheet() }
            )
            hideBottomSheet()
        }

        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    // ---------------------------------------------------------------------------
    // Activity rate & bulk
    // ---------------------------------------------------------------------------

    private fun showActivityRateUpdaterBottomSheet() {
        setupMenuBottomSheet(R.id.layout_activity_rate_updater_sheet)

        // The selector starts on the current rate, or on AR5 when there is no profile.
        requireView().findViewById<HealthActivityRateSelector>(R.id.spl_activityRateSelector).selectedValue =
            activityRate

        menuBottomSheet.findViewById<SPLButton>(R.id.menu_update_btn).setOnClickListener {
            showLoading()
            presenter.updateActivityRate(
                requireView().findViewById<HealthActivityRateSelector>(R.id.spl_activityRateSelector).selectedValue.value,
                onSuccess = {
                    cInfo?.activity = requireView().findViewById<HealthActivityRateSelector>(R.id.spl_activityRateSelector).selectedValue.value
                    requireView().findViewById<SPLTextView>(R.id.tvHealthActivityRateValue).text =
                        getString(CalorieActivityRate.getStringId(activityRate))
                    hideLoading(); hideBottomSheet()
                },
                onFailure = { hideLoading(); hideBottomSheet() }
            )
            hideBottomSheet()
        }

        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    private fun showBulkUpdaterBottomSheet() {
        setupMenuBottomSheet(R.id.layout_bulk_updater_sheet)

        val segmentedButton = requireView().findViewById<SegmentedButton>(R.id.bulkSegment)
        // The when expression covers all three CalorieBulk values, so every bulk maps to exactly
        // one segment.
        segmentedButton.check(
            when (bulk) {
                CalorieBulk.SMALL  -> R.id.rb_bulk_small
                CalorieBulk.MEDIUM -> R.id.rb_bulk_medium
                CalorieBulk.BIG    -> R.id.rb_bulk_big
            }
        )

        menuBottomSheet.findViewById<SPLButton>(R.id.menu_update_btn).setOnClickListener {
            showLoading()
            // The checked index is shifted by one to form the stored value: index 0 gives 1 and
            // index 2 gives 3. With nothing checked, the fallback index 1 gives 2, the same as the
            // middle option.
            val bulkValue = (requireView().findViewById<SegmentedButton>(R.id.bulkSegment).checkedIndex ?: 1) + 1
            presenter.updateBulk(bulkValue,
                onSuccess = {
                    cInfo?.bulk = bulkValue.toShort()
                    requireView().findViewById<SPLTextView>(R.id.tvBulkValue).text =
                        CalorieBulk.toString(requireContext(), bulk)
                    hideLoading(); hideBottomSheet()
                },
                onFailure = { hideLoading(); hideBottomSheet() }
            )
            hideBottomSheet()
        }

        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    // ---------------------------------------------------------------------------
    // Calculations
    // ---------------------------------------------------------------------------

    private fun calcHeightInUnit(): Double =
        if (heightUnit == CalorieHeightUnit.CM.name) cInfo!!.height.toDouble()
        else HealthTools.cmToFT(cInfo!!.height, 1)

    /**
     * The caller passes in the kilogram value, so one function serves both weight and
     * targetWeight. A unit other than the KG name is converted with kgToPO.
     */
    private fun calcWeightInUnit(weight: Double): Double =
        if (weightUnit == CalorieWeightUnit.KG.name) weight
        else HealthTools.kgToPO(weight, 0)

    // ---------------------------------------------------------------------------
    // Data getters
    // ---------------------------------------------------------------------------

    val height: Double
        get() = if (cInfo == null) 0.0 else calcHeightInUnit()

    val heightUnit: String
        get() = if (cInfo == null) "" else cInfo!!.heightUnit

    val weight: Double
        get() = if (cInfo == null) 0.0 else calcWeightInUnit(cInfo!!.weight)

    val weightUnit: String
        get() = if (cInfo == null) "" else cInfo!!.weightUnit

    val targetWeight: Double
        get() = if (cInfo == null) 0.0 else calcWeightInUnit(cInfo!!.targetWeight)

    /**
     * Without a profile the bulk defaults to MEDIUM, which matches the segment that the bulk
     * sheet's null fallback selects.
     */
    val bulk: CalorieBulk
        get() = if (cInfo == null) CalorieBulk.MEDIUM else CalorieBulk.fromShort(cInfo!!.bulk)

    val activityRate: CalorieActivityRate
        get() = if (cInfo == null) CalorieActivityRate.AR5 else CalorieActivityRate.fromString(cInfo!!.activity)

    val bmi: Double get() = if (cInfo == null) 0.0 else cInfo!!.BMI
    val TDE: Double get() = if (cInfo == null) 0.0 else cInfo!!.tde

    // ---------------------------------------------------------------------------
    // UI update
    // ---------------------------------------------------------------------------

    private fun updateChartData() {
        // The same getters used to prefill the sheets also produce these labels, so the initial
        // text and the post-update text follow the same conversion.
        rootView.findViewById<SPLTextView>(R.id.tvHeightValue).text =
            "$height $heightUnit"

        rootView.findViewById<SPLTextView>(R.id.tvWeightValue).text =
            "$weight $weightUnit"

        rootView.findViewById<SPLTextView>(R.id.tvBMIValue).text =
            bmi.rounded(3)

        // BMItext supplies the message and its colour through the callback, and the colour is
        // wrapped in a ColorStateList to set the text colour.
        HealthTools.BMItext(bmi) { text, color ->
            rootView.findViewById<SPLTextView>(R.id.tvBMIMessage).text = text
            rootView.findViewById<SPLTextView>(R.id.tvBMIMessage).setTextColor(ColorStateList.valueOf(color.toArgb()))
        }

        rootView.findViewById<SPLTextView>(R.id.tvTargetWeightValue).text =
            "$targetWeight $weightUnit"

        // A Context is required to resolve the bulk label, so this step depends on the fragment
        // being attached.
        rootView.findViewById<SPLTextView>(R.id.tvBulkValue).text =
            CalorieBulk.toString(requireContext(), bulk)

        rootView.findViewById<SPLTextView>(R.id.tvHealthActivityRateValue).text =
            getString(CalorieActivityRate.getStringId(activityRate))
    }
}
