/*
 * A wizard page that collects a sport, a cup title, a start date and a gender, and on Next hands
 * them to the wizard as named values. onCreateView inflates the layout and builds the presenter
 * with an inner delegate. initComponents then repaints the labels from the fragment's fields, sets
 * up the gender bottom sheet and wires the click listeners. The sport comes from a second screen:
 * the presenter fetches the person's sports, the delegate opens a selector with its result
 * launcher, and that launcher's callback sets selectedSport.
 */
package app.cyrilix.de.onstreet.cup

import android.app.Activity
import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts

import app.cyrilix.de.R
import app.cyrilix.de.base.activity.WizardFragment
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.model.onstreet.OSSportInfo
import app.cyrilix.de.base.utils.FragmentLoader
import app.cyrilix.de.base.utils.helpers.BottomSheetHelper
import app.cyrilix.de.base.widgets.SPLButton
import app.cyrilix.de.base.widgets.SPLDatePicker
import app.cyrilix.de.base.widgets.SPLEditText
import app.cyrilix.de.base.widgets.SPLTextView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_HIDDEN

import java.util.Calendar
import java.util.Locale

class OS0008FR : WizardFragment() {

    /**
     * Built anew with each view, together with its delegate.
     */
    private var presenter : OS0008VP? = null

    /**
     * Set at the end of setupGenderBottomSheet; the handlers that read it run only on later taps,
     * after that assignment.
     */
    private lateinit var bottomSheetBehavior:BottomSheetBehavior<View>
    private lateinit var menuBottomSheet:LinearLayout

    private var selectedSport : OSSportInfo? = null
    /**
     * Read from the edit text on every access, so validation and the saved title both use the text
     * present at that moment; an empty field fails isFormValid.
     */
    private val cupTitle get() = rootView.findViewById<SPLEditText>(R.id.cup_title_et).text.toString()
    /**
     * Zero in year, month or day means not chosen yet; month holds 1 to 12, so March is 3.
     */
    private var year = 0
    private var month = 0
    private var day = 0
    private var datePickerSection = 0
    // 1 = female, 2 = male, 3 = unspecific
    private var gender : Int? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.os0008_fr, container, false)

        // Built with each view: a wizard page that comes back (Back) has a new lifecycle, so the
        // delegate's result launcher must be registered again.
        val delegate = OS0008VPDelegateImpl()
        presenter = OS0008VP(requireContext(), delegate)

        initComponents()

        return rootView
    }

    override fun onBackPressed() = false
    /**
     * True only when all six inputs are set: a sport and a gender picked, a non-empty title, and
     * each date part non-zero.
     */
    override fun isFormValid() = selectedSport != null && cupTitle.isNotEmpty() && year != 0 && month != 0 && day != 0 && gender != null
    /**
     * Called for each new view, so choices kept in the fragment's fields reappear when the page is
     * rebuilt, for instance on coming back with Back; unset parts leave the layout's own labels in
     * place.
     */
    override fun loadFormValues() {

        if(selectedSport != null){
            rootView.findViewById<SPLTextView>(R.id.sport_picker_tv).text = selectedSport?.title
        }

        if(year != 0){
            rootView.findViewById<SPLTextView>(R.id.os0008_year_tv).text = year.toString()
        }
        if(month != 0){
            val calendar = Calendar.getInstance()
            // Day is set to 1 before the month so that a current day such as 31 cannot push a
            // short month like February into the next one; month 2 becomes index 1 and is shown as
            // its short name in the default locale.
            calendar[Calendar.DAY_OF_MONTH] = 1
            calendar[Calendar.MONTH] = month - 1
            val shortMonthName = DateFormat.format("MMM", calendar.time)
            rootView.findViewById<SPLTextView>(R.id.os0008_month_tv).text = shortMonthName
        }
        if(day != 0){
            rootView.findViewById<SPLTextView>(R.id.os0008_day_tv).text = day.toString()
        }

        // Maps the numeric gender code back to its string resource, using the same codes the
        // bottom-sheet buttons store; a null gender leaves the label unchanged.
        if(gender == 2){
            rootView.findViewById<SPLTextView>(R.id.gender_picker_tv).text = getString(R.string.Male)
        }
        else if(gender ==1){
            rootView.findViewById<SPLTextView>(R.id.gender_picker_tv).text = getString(R.string.Female)
        }
        else if(gender ==3){
            rootView.findViewById<SPLTextView>(R.id.gender_picker_tv).text = getString(R.string.Unspecific)
        }
    }

    override fun loadNextPage(validation: Boolean) {

        if(!isFormValid())
            return

        // The non-null assertions rely on isFormValid above, which has already returned early on
        // an incomplete form, with no message shown.
        setValue("sportId", selectedSport!!.baseGroupsId)
        setValue("sportParentId", selectedSport!!.parentId)
        setValue("title", cupTitle)
        // Zero-padded year-month-day text; year 987, month 3, day 5 gives "0987-03-05", and
        // Locale.ENGLISH keeps the digits ASCII whatever the device language.
        setValue("startDate", String.format(Locale.ENGLISH, "%04d-%02d-%02d", year, month, day))
        setValue("gender", gender!!)
        super.loadNextPage(validation)
    }

    private fun initComponents() {
        loadFormValues()
        setupGenderBottomSheet()
        initListeners()
    }

    private fun initListeners() {
        rootView.findViewById<LinearLayout>(R.id.sport_picker_btn).setOnClickListener {
            // The presenter hides this indicator through the delegate after a failed request or a
            // successful list.
            showLoading(getString(R.string.PleaseWait))
            presenter?.getPersonSports()
        }

        rootView.findViewById<LinearLayout>(R.id.gender_picker_btn).setOnClickListener {
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        }

        // All three date buttons open the same dialog, which sets year, month and day together.
        rootView.findViewById<RelativeLayout>(R.id.year_picker_btn).setOnClickListener {
            showDatePickerDialog()
        }

        rootView.findViewById<RelativeLayout>(R.id.month_picker_btn).setOnClickListener {
            showDatePickerDialog()
        }

        rootView.findViewById<RelativeLayout>(R.id.day_picker_btn).setOnClickListener {
            showDatePickerDialog()
        }

        rootView.findViewById<SPLButton>(R.id.next_btn).setOnClickListener {
            loadNextPage()
        }

        rootView.findViewById<SPLButton>(R.id.back_btn).setOnClickListener {
            loadPreviousPage()
        }
    }

    private fun setupGenderBottomSheet() {
        menuBottomSheet = rootView.findViewById(R.id.gender_sheet) as LinearLayout

        val bottomSheetHelper = BottomSheetHelper(menuBottomSheet)

        rootView.findViewById<View>(R.id.dim_background).setOnClickListener {
            bottomSheetBehavior.state = STATE_HIDDEN
        }

        // Each option stores its gender code, updates the label at once and closes the sheet.
        rootView.findViewById<LinearLayout>(R.id.male_btn).setOnClickListener {
            gender = 2
            rootView.findViewById<SPLTextView>(R.id.gender_picker_tv).text = getString(R.string.Male)
            bottomSheetBehavior.state = STATE_HIDDEN
        }

        rootView.findViewById<LinearLayout>(R.id.female_btn).setOnClickListener {
            gender = 1
            rootView.findViewById<SPLTextView>(R.id.gender_picker_tv).text = getString(R.string.Female)
            bottomSheetBehavior.state = STATE_HIDDEN
        }

        rootView.findViewById<LinearLayout>(R.id.unspecific_btn).setOnClickListener {
            gender = 3
            rootView.findViewById<SPLTextView>(R.id.gender_picker_tv).text = getString(R.string.Unspecific)
            bottomSheetBehavior.state = STATE_HIDDEN
        }

        bottomSheetBehavior = bottomSheetHelper.setupBottomSheet(rootView.findViewById(
            R.id.dim_background))
    }

    private fun showDatePickerDialog() {

        // The dialog starts from the stored values; maxOf turns the 1-based month back into the
        // picker's 0-based index, so 3 becomes 2, and an unset 0 stays 0 rather than becoming -1.
        val newFragment = SPLDatePicker({ view, newYear, newMonth, newDay ->
            year = newYear
            // The picker's month is 0-based; it is kept 1-based here, as loadFormValues reads it.
            month = newMonth + 1
            day = newDay

            rootView.findViewById<SPLTextView>(R.id.os0008_year_tv).text = newYear.toString()

            val calendar = Calendar.getInstance()
            // As in loadFormValues, setting day 1 first keeps the month from rolling over;
            // newMonth is already 0-based, so it is used as is.
            calendar[Calendar.DAY_OF_MONTH] = 1
            calendar[Calendar.MONTH] = newMonth

            val shortMonthName = DateFormat.format("MMM", calendar.time)
            rootView.findViewById<SPLTextView>(R.id.os0008_month_tv).text = shortMonthName

            rootView.findViewById<SPLTextView>(R.id.os0008_day_tv).text = day.toString()


        }, year, maxOf(month - 1, 0), day)

        newFragment.show(parentFragmentManager, "datePicker")
    }

    /**
     * Inner so that it can write selectedSport and reach rootView and the fragment's own helpers.
     */
    inner class OS0008VPDelegateImpl : OS0008VPDelegate {
        // Registered when this delegate is built in onCreateView; AndroidX refuses a registration
        // made later, once the fragment has started.
        // On RESULT_OK, the chosen sport is read from the "selectedSports" extra and shown.
        // Any other result keeps the previous choice.
        private val getAction = registerForActivityResult(
                ActivityResultContracts.StartActivityForResult()
            ) { result: ActivityResult ->
                if (result.resultCode == Activity.RESULT_OK) {
                    val returnedIntent = result.data
                    selectedSport = returnedIntent?.extras?.get("selectedSports") as OSSportInfo

                    rootView.findViewById<SPLTextView>(R.id.sport_picker_tv).text = selectedSport?.title
                }
            }

        /**
         * Opens the sport selector with getAction, so the chosen sport comes back to the result
         * callback above, not to this method.
         */
        override fun personSports(sports: List<OSSportInfo>) {
            FragmentLoader.OS.loadSportSelectorPage(requireContext(), getAction, sports, true)
        }

        override fun hideLoading() {
            // Qualified with this@OS0008FR because an unqualified call would resolve to this
            // override and call itself.
            this@OS0008FR.hideLoading()
        }

        override fun showMessage(text: String, title: String, messageType: MessageType) {
            this@OS0008FR.showMessage(text, title, messageType)
        }
    }
}
