/*
 * Drives one step of a registration wizard where the user enters a first and last name, a link
 * name, a two-option choice stored in gender, and a date. Typing in the link name field sets a
 * status through changeLinkNameStatus. After an 800 ms pause, checkLinkName asks the presenter,
 * and the delegate's isLinkNameExistChecked turns the answer into AVAILABLE or NOT_AVAILABLE. On
 * Next, isFormValid checks the fields in a fixed order and stops at the first failure; if all
 * pass, onNextClick copies the values into the parent activity's registerData and calls the
 * listener's next. updateUi swaps labels and length limits by Auth.isHuman and reads rootView, so
 * it must run after onCreateView.
 */
package app.cyrilix.de.authentication

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat

import app.cyrilix.de.R
import app.cyrilix.de.base.Shared
import app.cyrilix.de.base.enums.LinkNameCheckStatus
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.view.extension.textColor
import app.cyrilix.de.base.view.extension.isValidLinkname
import app.cyrilix.de.base.view.extension.isValidPersonname
import app.cyrilix.de.base.view.extension.linknameValidChars
import app.cyrilix.de.base.view.extension.personnameValidChars
import app.cyrilix.de.base.widgets.SPLButton
import app.cyrilix.de.base.widgets.SPLDatePicker
import app.cyrilix.de.base.widgets.SPLEditText
import app.cyrilix.de.base.widgets.SPLTextView

import com.google.android.material.imageview.ShapeableImageView

import java.util.Calendar
import java.util.Timer
import java.util.TimerTask

/**
 * Keeps the form state in plain fields (year, month, day, gender, userNameStatus); the click
 * handlers, the text watcher and the date dialog write them, and isFormValid reads them.
 */
class AU0005FR : RegisterWizardFragmentBase() {

    /**
     * Set only by newInstance and cleared in onDetach; the back button and onNextClick navigate
     * through it.
     */
    private var listener: RegisterWizardActivity.OnFragmentInteractionListener? = null
    /**
     * Created in onCreateView with a delegate from this fragment and set to null in onDetach,
     * after which the safe call in checkLinkName does nothing.
     */
    private var presenter: AU0005VP? = null
    private lateinit var rootView: View
    private var parentActivity: RegisterWizardActivity? = null
    /**
     * Together with month and day, 0 for year and day and -1 for month mean "not chosen yet",
     * which isFormValid tests; month is 0-based as the picker gives it, so March is 2.
     */
    private var year = 0
    private var month = -1
    private var day = 0
    /**
     * Last status shown for the link name; it starts as EMPTY, and isFormValid accepts only
     * AVAILABLE.
     */
    private var userNameStatus: LinkNameCheckStatus = LinkNameCheckStatus.EMPTY
    /**
     * 0 for the first tab and 1 for the second, set by changeTab and copied unchanged into
     * registerData.
     */
    private var gender = 0
    private var datePickerSection = 0

    /**
     * Each read looks up the field again and passes its text through personnameValidChars, so the
     * value is recomputed on every access.
     */
    private val firstname: String
        get() = personnameValidChars(requireView().findViewById<SPLEditText>(R.id.etFirstname).text.toString())

    private val lastname: String
        get() = personnameValidChars(requireView().findViewById<SPLEditText>(R.id.etLastname).text.toString())

    /**
     * Public and recomputed on each read through linknameValidChars; the text watcher, the
     * delegate and onNextClick all read it.
     */
    val linkname: String
        get() = linknameValidChars(requireView().findViewById<SPLEditText>(R.id.etUsername).text.toString())

    /**
     * Returns true on every call; the layout's back button goes through listener.back() instead.
     */
    override fun onBackPressed(): Boolean {
        return true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // rootView is lateinit and assigned first, because every later lookup here and in
        // changeLinkNameStatus, initListeners and updateUi reads it.
        rootView = inflater.inflate(R.layout.au0005_fr, container, false)
        presenter = AU0005VP(this, AU0005VPDelegateImpl())
        // Casting to the nullable type lets a null activity through but throws if the activity is
        // of any other class.
        parentActivity = activity as RegisterWizardActivity?
        rootView.findViewById<SPLButton>(R.id.au0005_btn_back).setOnClickListener { v: View? ->
            if (listener != null) listener!!.back()
        }
        rootView.findViewById<SPLButton>(R.id.au0005_next_btn).setOnClickListener { v: View? -> onNextClick() }
        // Two filters run in order: a length cap from username_character_max, then a check that
        // rejects any insertion isValidLinkname refuses.
        rootView.findViewById<SPLEditText>(R.id.etUsername).filters = arrayOf(
            InputFilter.LengthFilter(resources.getInteger(R.integer.username_character_max)),
            InputFilter { source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int ->
                if (source == "") return@InputFilter source
                // Reject input that would make the link name invalid
                if (!isValidLinkname(requireView().findViewById<SPLEditText>(R.id.etUsername).text.toString() + source)) {
                    // The check appends source to the end of the current text regardless of cursor
                    // position; on rejection the field is shaken, and returning an empty string
                    // drops the inserted characters.
                    Shared.instance(requireContext()).shake(requireView().findViewById(R.id.etUsername))
                    return@InputFilter ""
                }
                source
            }
        )
        // Each edit updates the status at once, and a server check is scheduled only for names of
        // three or more characters.
        rootView.findViewById<SPLEditText>(R.id.etUsername).addTextChangedListener(object : TextWatcher {
            // Replaced on every qualifying edit; cancelling a Timer discards its pending task, so
            // only the last edit in a burst of typing reaches checkLinkName.
            var timer: Timer = Timer()
            val DELAY: Long = 800 // Milliseconds
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun afterTextChanged(s: Editable?) {
                // LOADING is shown first, so until an answer arrives isFormValid reports that the
                // check is still running; the two branches below replace it when no request will
                // be made.
                changeLinkNameStatus(LinkNameCheckStatus.LOADING)
                if (linkname.isEmpty()) {
                    changeLinkNameStatus(LinkNameCheckStatus.EMPTY)
                    return
                }
                // Example: "ab" is marked NOT_AVAILABLE without any request, while "abc" goes on
                // to the timer.
                if (linkname.length < 3) {
                    changeLinkNameStatus(LinkNameCheckStatus.NOT_AVAILABLE)
                    return
                }
                // Debounce: check the link name only after typing pauses
                timer.cancel()
                // A cancelled Timer cannot schedule again, so a new one is created every time.
                timer = Timer()
                timer.schedule(
                    object : TimerTask() {
                        override fun run() {
                            // TimerTask runs on the timer's own thread, so the check is posted to
                            // the UI thread. The view null test skips the check if the view is
                            // gone, and linkname is read at that moment rather than when the edit
                            // happened.
                            activity?.runOnUiThread { if (view != null) checkLinkName(linkname) }
                        }
                    },
                    DELAY
                )
            }
        })
        // Runs only after rootView is set, because it looks up the tab and date views on it.
        initListeners()
        return rootView
    }

    override fun onDetach() {
        super.onDetach()
        // Clearing these stops navigation and presenter calls from a fragment that is no longer
        // attached.
        listener = null
        presenter = null
    }

    private fun initListeners() {
        // Tab positions 0 and 1 map directly to the gender values.
        rootView.findViewById<RelativeLayout>(R.id.first_tab_lyt).setOnClickListener { changeTab(0) }
        rootView.findViewById<RelativeLayout>(R.id.sec_tab_lyt).setOnClickListener { changeTab(1) }
        // All three date fields open the same dialog, which sets year, month and day together.
        rootView.findViewById<RelativeLayout>(R.id.year_picker_btn)
            .setOnClickListener { showDatePickerDialog() }
        rootView.findViewById<RelativeLayout>(R.id.month_picker_btn)
            .setOnClickListener { showDatePickerDialog() }
        rootView.findViewById<RelativeLayout>(R.id.day_picker_btn).setOnClickListener { showDatePickerDialog() }
    }


    /**
     * Name most recently sent to the presenter; isLinkNameExistChecked compares the current field
     * against it to drop answers for older names.
     */
    private var requestedLinkName: String? = null

    fun checkLinkName(linkName: String) {
        requestedLinkName = linkName
        presenter?.isLinkNameExist(linkName)
    }

    /**
     * Stores the status for isFormValid and shows it. EMPTY hides the whole row; LOADING shows
     * only the spinner; AVAILABLE and NOT_AVAILABLE show the icon with the matching drawable. Any
     * other value only updates userNameStatus.
     */
    private fun changeLinkNameStatus(status: LinkNameCheckStatus) {
        userNameStatus = status
        when (status) {
            LinkNameCheckStatus.EMPTY -> rootView.findViewById<RelativeLayout>(R.id.link_name_status_lyt).visibility =
                View.GONE
            LinkNameCheckStatus.LOADING -> {
                rootView.findViewById<RelativeLayout>(R.id.link_name_status_lyt).visibility =
                    View.VISIBLE
                rootView.findViewById<ProgressBar>(R.id.link_name_check_pb).visibility =
                    View.VISIBLE
                rootView.findViewById<ShapeableImageView>(R.id.link_name_status_ic).visibility =
                    View.GONE
            }
            LinkNameCheckStatus.AVAILABLE -> {
                rootView.findViewById<RelativeLayout>(R.id.link_name_status_lyt).visibility =
                    View.VISIBLE
                rootView.findViewById<ProgressBar>(R.id.link_name_check_pb).visibility =
                    View.GONE
                rootView.findViewById<ShapeableImageView>(R.id.link_name_status_ic).visibility =
                    View.VISIBLE
                rootView.findViewById<ShapeableImageView>(R.id.link_name_status_ic)
                    .setImageResource(R.drawable.ic_baseline_available_24)
            }
            LinkNameCheckStatus.NOT_AVAILABLE -> {
                rootView.findViewById<RelativeLayout>(R.id.link_name_status_lyt).visibility =
                    View.VISIBLE
                rootView.findViewById<ProgressBar>(R.id.link_name_check_pb).visibility =
                    View.GONE
                rootView.findViewById<ShapeableImageView>(R.id.link_name_status_ic).visibility =
                    View.VISIBLE
                rootView.findViewById<ShapeableImageView>(R.id.link_name_status_ic)
                    .setImageResource(R.drawable.ic_baseline_not_available_24)
            }
            else -> {}
        }
    }

    /**
     * Does nothing unless isFormValid passes. Each registerData write uses safe calls, so if the
     * activity or registerData is null that write is skipped, while next() is still called when a
     * listener is set.
     */
    private fun onNextClick() {
        if (!isFormValid) return
        parentActivity?.registerData?.firstName = firstname
        parentActivity?.registerData?.lastName = lastname
        parentActivity?.registerData?.linkName = linkname
        parentActivity?.registerData?.year = year.toString()
        // Converts the 0-based month to 1-based, so month 11 is stored as "12".
        parentActivity?.registerData?.month = (month + 1).toString()
        parentActivity?.registerData?.day = day.toString()
        parentActivity?.registerData?.gender = gender
        if (listener != null) listener!!.next()
    }

    /**
     * A getter with side effects: each read can change the link name status, set field errors and
     * show a message. Checks run in this order: length range, link name status, first name, last
     * name, date. It returns false at the first one that fails.
     */
    private val isFormValid: Boolean
        get() {
            var err: String?
            if (linkname.isNotEmpty() && (linkname.length < resources.getInteger(R.integer.username_character_min) || linkname.length > resources.getInteger(
                    R.integer.username_character_max
                ))
            ) {
                changeLinkNameStatus(LinkNameCheckStatus.NOT_AVAILABLE)
                err = getString(R.string.invalid_username_char_count)
                err = String.format(
                    err, resources.getInteger(R.integer.username_character_min),
                    resources.getInteger(R.integer.username_character_max)
                )
                requireView().findViewById<SPLEditText>(R.id.etUsername).error = err
                showMessage(err, "", MessageType.Error)
                return false
            }
            // LOADING leads to the wait message and NOT_AVAILABLE to the not-available message;
            // EMPTY leads to the empty message plus an error on the field.
            if (userNameStatus != LinkNameCheckStatus.AVAILABLE) {
                if (userNameStatus == LinkNameCheckStatus.EMPTY) {
                    err = getString(R.string.ErrorAU0005_UsernameIsEmpty)
                    requireView().findViewById<SPLEditText>(R.id.etUsername).error =
                        if (linkname.isEmpty()) err else null
                } else err = getString(
                    if (userNameStatus == LinkNameCheckStatus.NOT_AVAILABLE) R.string.ErrorAU0005_UsernameNotAvailable
                    else R.string.ErrorAU0005_WaitUntilUsernameCheckComplete
                )
                showMessage(err, "", MessageType.Error)
                return false
            }
            // The message depends on Auth.isHuman: person first name, or organization short name.
            if (firstname.isEmpty()) {
                err = getString(
                    if (Auth.isHuman) R.string.ErrorAU0005_Personal_FirstnameIsEmpty
                    else R.string.ErrorAU0005_Organization_ShortNameIsEmpty
                )
                requireView().findViewById<SPLEditText>(R.id.etFirstname).error =
                    if (firstname.isEmpty()) err else null
                showMessage(err, "", MessageType.Error)
                return false
            }
            if (lastname.isEmpty()) {
                err = getString(
                    if (Auth.isHuman) R.string.ErrorAU0005_Personal_LastnameIsEmpty
                    else R.string.ErrorAU0005_Organization_FullNameIsEmpty
                )
                requireView().findViewById<SPLEditText>(R.id.etLastname).error =
                    if (lastname.isEmpty()) err else null
                showMessage(err, "", MessageType.Error)
                return false
            }
            // Tests the unset markers from the fields: year 0, month -1 or day 0.
            if (year == 0 || month < 0 || day == 0) {
                err = getString(
                    if (Auth.isHuman) R.string.ErrorAU0005_BirthDateIsEmpty else R.string.ErrorAU0005_BuildDateIsEmpty
                )
                showMessage(err, "", MessageType.Error)
                return false
            }

            return true
        }

    /**
     * Any position other than 0 counts as the second tab. Only the chosen tab gets the rounded
     * background and black text; the other gets no background and slc_sc30.
     */
    private fun changeTab(tabPosition: Int) {
        if (tabPosition == 0) {
            gender = 0
            requireView().findViewById<RelativeLayout>(R.id.first_tab_lyt).background =
                ContextCompat.getDrawable(requireContext(), R.drawable.tab_selected_round_bg)
            requireView().findViewById<RelativeLayout>(R.id.sec_tab_lyt).background = null
            requireView().findViewById<SPLTextView>(R.id.first_tab_tv)
                .textColor(requireContext(), R.color.black)
            requireView().findViewById<SPLTextView>(R.id.sec_tab_tv)
                .textColor(requireContext(), R.color.slc_sc30)
        } else {
            gender = 1
            requireView().findViewById<RelativeLayout>(R.id.first_tab_lyt).background = null
            requireView().findViewById<RelativeLayout>(R.id.sec_tab_lyt).background =
                ContextCompat.getDrawable(requireContext(), R.drawable.tab_selected_round_bg)
            requireView().findViewById<SPLTextView>(R.id.first_tab_tv)
                .textColor(requireContext(), R.color.slc_sc30)
            requireView().findViewById<SPLTextView>(R.id.sec_tab_tv)
                .textColor(requireContext(), R.color.black)
        }
    }

    /**
     * SPLDatePicker gets the callback and the current values; the callback updates the fields and
     * all three date labels.
     */
    private fun showDatePickerDialog() {
        val datePickerDialog =
            SPLDatePicker({ view: DatePicker?, selectedYear: Int, selectedMonth: Int, selectedDay: Int ->
                year = selectedYear
                month = selectedMonth
                // A day of 0 or less becomes 1, so it never stays at the unset marker; the day
                // label shows this adjusted value.
                day = if (selectedDay <= 0) 1 else selectedDay
                rootView.findViewById<SPLTextView>(R.id.au0005_year_tv).text = "" + selectedYear
                // Calendar.getInstance() starts from the current date; the day is set to 1 and then
                // MONTH is replaced. "MMM" then formats the abbreviated month name for the label.
                val calendar = Calendar.getInstance()
                calendar[Calendar.DAY_OF_MONTH] = 1
                calendar[Calendar.MONTH] = selectedMonth
                val monthName = DateFormat.format("MMM", calendar.time)
                rootView.findViewById<SPLTextView>(R.id.au0005_month_tv).text = monthName
                rootView.findViewById<SPLTextView>(R.id.au0005_day_tv).text = "" + day
            }, year, maxOf(month, 0), day) // the picker takes 0 as "not set yet", -1 would open December
        datePickerDialog.show(parentFragmentManager, "datePicker")
    }

    /**
     * Reads rootView, so it must be called only after onCreateView. Calling it again replaces all
     * filters on both name fields rather than adding to them.
     */
    fun updateUi() {
        val minName: Int
        val maxLastName: Int
        if (Auth.isHuman) {
            rootView.findViewById<SPLTextView>(R.id.page_description)
                .text = getString(R.string.AU0005DescSubTitlePerson)
            rootView.findViewById<SPLTextView>(R.id.first_tab_tv)
                .text = getString(R.string.Female)
            rootView.findViewById<SPLTextView>(R.id.sec_tab_tv)
                .text = getString(R.string.Male)
            rootView.findViewById<SPLTextView>(R.id.birthday_tip_tv)
                .text = getString(R.string.AU0005PersonalBirthdayTip)
            rootView.findViewById<SPLEditText>(R.id.etFirstname).hint =
                getString(R.string.Firstname)
            rootView.findViewById<SPLEditText>(R.id.etLastname).hint = getString(R.string.Lastname)
            // minName is the length cap given to the first name field.
            minName = resources.getInteger(R.integer.first_name_character_limit)
            maxLastName = resources.getInteger(R.integer.last_name_character_limit)
        } else {
            rootView.findViewById<SPLTextView>(R.id.page_description)
                .text = getString(R.string.AU0005DescSubTitleCompany)
            rootView.findViewById<SPLTextView>(R.id.first_tab_tv)
                .text = getString(R.string.CompanyTypePrivate)
            rootView.findViewById<SPLTextView>(R.id.sec_tab_tv)
                .text = getString(R.string.CompanyTypePublic)
            rootView.findViewById<SPLTextView>(R.id.birthday_tip_tv)
                .text = getString(R.string.AU0005OrganizationBirthdayTip)
            rootView.findViewById<SPLEditText>(R.id.etFirstname).hint =
                getString(R.string.ShortName)
            rootView.findViewById<SPLEditText>(R.id.etLastname).hint = getString(R.string.FullName)
            minName = resources.getInteger(R.integer.company_short_name_character_limit)
            maxLastName = resources.getInteger(R.integer.company_full_name_character_limit)
        }
        // Same pattern as the link name: a length cap, then an isValidPersonname check on the
        // current text with the new source appended.
        rootView.findViewById<SPLEditText>(R.id.etFirstname).filters = arrayOf(
            InputFilter.LengthFilter(minName),
            InputFilter { source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int ->
                if (source == "") return@InputFilter source
                if (!isValidPersonname(requireView().findViewById<SPLEditText>(R.id.etFirstname).text.toString() + source)) {
                    Shared.instance(requireContext()).shake(requireView().findViewById(R.id.etFirstname))
                    return@InputFilter ""
                }
                source
            }
        )
        rootView.findViewById<SPLEditText>(R.id.etLastname).filters = arrayOf(
            InputFilter.LengthFilter(maxLastName),
            InputFilter { source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int ->
                if (source == "") return@InputFilter source
                if (!isValidPersonname(requireView().findViewById<SPLEditText>(R.id.etLastname).text.toString() + source)) {
                    Shared.instance(requireContext()).shake(requireView().findViewById(R.id.etLastname))
                    return@InputFilter ""
                }
                source
            }
        )
        // Setting filters does not change text already in a field, so text longer than the new cap
        // is cut here; a 40-character name with a cap of 30 keeps its first 30 characters.
        if (rootView.findViewById<SPLEditText>(R.id.etFirstname).text.toString().length > minName) {
            rootView.findViewById<SPLEditText>(R.id.etFirstname)
                .setText(
                    requireView().findViewById<SPLEditText>(R.id.etFirstname).text.toString()
                        .substring(0, minName)
                )
        }
        if (rootView.findViewById<SPLEditText>(R.id.etLastname).text.toString().length > maxLastName) {
            rootView.findViewById<SPLEditText>(R.id.etLastname)
                .setText(
                    requireView().findViewById<SPLEditText>(R.id.etLastname).text.toString()
                        .substring(0, maxLastName)
                )
        }
    }

    /**
     * Receives results for this fragment; as an inner class it reaches the fragment's fields, and
     * it forwards hideLoading and showMessage to the fragment's own versions.
     */
    inner class AU0005VPDelegateImpl : AU0005VPDelegate {
        override fun presenterSubmitSuccess() {
            listener!!.next()
        }

        override fun isLinkNameExistChecked(isExist: Boolean) {
            // An empty field always yields EMPTY, even when the answer was for an older name.
            if (linkname.isNotEmpty()) {
                if (linkname != requestedLinkName) return
                // A result for a name other than the last one sent is ignored. It
                // is AVAILABLE only if the name does not exist and its length is within
                // username_character_min..max. Otherwise it is NOT_AVAILABLE, or EMPTY when the
                // field is empty.
                if (!isExist && linkname.length >= resources.getInteger(R.integer.username_character_min) && linkname.length <= resources.getInteger(R.integer.username_character_max)) changeLinkNameStatus(
                    LinkNameCheckStatus.AVAILABLE
                )
                else changeLinkNameStatus(LinkNameCheckStatus.NOT_AVAILABLE)
            } else changeLinkNameStatus(LinkNameCheckStatus.EMPTY)

        }

        override fun hideLoading() {
            this@AU0005FR.hideLoading()
        }

        override fun showMessage(text: String, title: String, messageType: MessageType) {
            this@AU0005FR.showMessage(text, title, messageType)
        }
    }

    companion object {

        @JvmStatic
        fun newInstance(_listener: RegisterWizardActivity.OnFragmentInteractionListener): AU0005FR {
            val frag = AU0005FR()
            // The only place in this class where listener is assigned.
            frag.listener = _listener
            return frag
        }
    }

}
