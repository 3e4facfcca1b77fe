/*
 * Runs one wizard page where the user sets up an on-street match: a sport, their own team for
 * group sports, an opponent found by search or by a scanned code, a date and time inside a bounded
 * window, and a private flag. Picks arrive asynchronously through activity result launchers and
 * presenter delegate callbacks, which write into the fragment's fields and refresh labels. Those
 * fields outlive the view, so loadFormValues repaints a rebuilt view from them. On Next the form
 * is checked in a fixed order, the local date and time is turned into UTC, and each value is
 * handed to the wizard with setValue before the base class advances.
 */
package app.cyrilix.de.onstreet.match

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TimePicker
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.SwitchCompat
import app.cyrilix.de.R
import app.cyrilix.de.authentication.Auth
import app.cyrilix.de.base.Shared
import app.cyrilix.de.base.activity.WizardFragment
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.enums.onstreet.OSParticipantType
import app.cyrilix.de.base.enums.onstreet.OSSearchTargetType
import app.cyrilix.de.base.model.BasicPersonInfo
import app.cyrilix.de.base.model.onstreet.OSSearchInfo
import app.cyrilix.de.base.model.onstreet.OSSportInfo
import app.cyrilix.de.base.model.onstreet.OSTeamInfo
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.getBasicPersonInfo
import app.cyrilix.de.base.network.services.loadTeamInfo
import app.cyrilix.de.base.utils.FragmentLoader
import app.cyrilix.de.base.utils.Tools
import app.cyrilix.de.base.utils.helpers.DateHelper
import app.cyrilix.de.base.utils.helpers.QrCodeFactory
import app.cyrilix.de.base.widgets.SPLButton
import app.cyrilix.de.base.widgets.SPLDateTimePicker
import app.cyrilix.de.base.widgets.SPLTextView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class OS0014FR: WizardFragment() {
    /**
     * Created in onCreateView together with its delegate; until then it is null, which the safe
     * calls in selectSport and pickRole allow for.
     */
    private var presenter: OS0014VP? = null
    /**
     * Flipped by every click on the private switch and used by loadFormValues to restore the
     * switch; loadNextPage reads the switch itself instead.
     */
    private var isPrivateMatch: Boolean = false
    private lateinit var inviteParticipantResultLauncher: ActivityResultLauncher<Intent>
    /**
     * The opponent, set by the search page result or by a scanned code; while null, isFormValid
     * blocks the page.
     */
    internal var participant: OSSearchInfo? = null
    private lateinit var teamsPageResultLauncher: ActivityResultLauncher<Intent>
    private lateinit var scanBarcodeResultLauncher: ActivityResultLauncher<Intent>
    /**
     * Only read for group sports, where its team id becomes participantAId.
     */
    private var myTeam: OSTeamInfo? = null
    private var selectedSport: OSSportInfo? = null
    /**
     * Zero marks "no date chosen"; isFormValid and updateDateTimeValue test this value.
     */
    private var year = 0
    /**
     * Zero-based as in Calendar, so March is 2.
     */
    private var month = 0
    private var day = 0
    /**
     * -1 marks "no time chosen"; minute starts with the same marker, but only hour is tested.
     */
    private var hour = -1
    private var minute = -1
    /**
     * Derived from the local hour when the time is picked: 11 gives true, 12 gives false.
     */
    private var isAm: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView=inflater.inflate(R.layout.os0014_fr, container, false)
        // Built with each view: a wizard page that comes back (Back) has a new lifecycle, so the
        // delegate's result launcher must be registered again.
        val context = requireContext()
        val delegate = OS0014VPDelegateImpl()
        // The presenter answers only through this delegate, so sport and team results land in the
        // delegate methods at the end of the class.
        presenter = OS0014VP(context, delegate)
        initComponents()
        return rootView
    }

    /**
     * Checks run in this order and only the first missing item is warned about: with a sport
     * chosen but neither opponent nor date, only the invite warning shows.
     */
    override fun isFormValid() : Boolean {
        var isValid = false
        if (selectedSport == null) {
            showMessage(getString(R.string.OS0014SelectSportItemWarn), messageType = MessageType.Warning)
        } else if (participant == null) {
            showMessage(getString(R.string.OS0014InviteParticipantWarn), messageType = MessageType.Warning)
        } else if (year == 0) {
            showMessage(getString(R.string.OS0014MatchDateWarn), messageType = MessageType.Warning)
        } else if (hour == -1) {
            showMessage(getString(R.string.OS0014MatchTimeWarn), messageType = MessageType.Warning)
        } else {
            isValid = true
        }
        return isValid
    }

    /**
     * Repaints a freshly inflated view from the fields; a label whose field is still null keeps
     * the layout's text. updateMyRole runs only with a sport, since it dereferences it.
     */
    override fun loadFormValues() {
        if (selectedSport != null) {
            rootView.findViewById<SPLTextView>(R.id.sport_selection_tv).text = selectedSport?.title
            updateMyRole()
        }

        if (myTeam != null) {
            rootView.findViewById<SPLTextView>(R.id.role_selection_tv).text = myTeam!!.fullName
        }

        if (participant != null) {
            rootView.findViewById<SPLTextView>(R.id.invite_participant_tv).text = participant?.searchText
        }
        rootView.findViewById<SwitchCompat>(R.id.private_match_switch).isChecked = isPrivateMatch
        updateDateTimeValue()
    }

    override fun loadNextPage(validation: Boolean) {
        if (!isFormValid()) { return }

        // Built from the raw picker fields without zero padding, so hour 9 and minute 7 give
        // "9:7". timeLocalToUTC receives exactly this shape; month is 0-based, hence the + 1.
        val localDatetime = "$year-${month + 1}-$day - $hour:$minute"
        //The data are transferred as UTC
        val targetTimeformatString = DateHelper.inapp.timeLocalToUTC(localDatetime)
        // Must match the shape of the string DateHelper returns, or parse fails.
        val dateformatString = "yyyy-MM-dd - HH:mm"

        val targetFormater: SimpleDateFormat = SimpleDateFormat(dateformatString, Locale.ENGLISH)
        // Parsing and the DateFormat calls below both use the device time zone, so the fields read
        // back are exactly the UTC numbers in the string, now zero padded: a UTC hour 9 and minute
        // 7 come out as "09" and "07".
        val date: Date = targetFormater.parse(targetTimeformatString)

        // These locals shadow the fields of the same names, so from here on year, month and day
        // are the UTC strings, and month is 1-based.
        val day = DateFormat.format("dd", date) as String
        val month = DateFormat.format("MM", date) as String
        val year = DateFormat.format("yyyy", date) as String
        val hour = DateFormat.format("HH", date) as String
        val min = DateFormat.format("mm", date) as String

        setValue("sportId", selectedSport!!.baseGroupsId)
        setValue("sportParentId", selectedSport!!.parentId)
        // Individual sports set the signed-in person against the opponent; group sports use the
        // team chosen with the role picker.
        if (!selectedSport!!.isGroupSport()) {
            setValue("participantAId", Auth.personId)
        } else {
            setValue("participantAId", myTeam!!.teamId)
        }
        setValue("participantBId", participant!!.targetId)
        setValue("result", 0)
        setValue("dateYear", year)
        setValue("dateMonth", month)
        setValue("dateDay", day)
        setValue("dateHH", hour)
        setValue("dateMM", min)
        // Follows the local hour that was picked, while dateHH carries the UTC hour.
        setValue("dateAP", if (isAm) {0} else {1})
        setValue("isPrivate", rootView.findViewById<SwitchCompat>(R.id.private_match_switch).isChecked)

        super.loadNextPage(validation)
    }

    private fun initComponents() {
        // Fills participant from the search page's result; a cancelled search keeps the previous
        // opponent.
        inviteParticipantResultLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
                if (result.resultCode == Activity.RESULT_OK) {
                    val intent = result.data
                    val b = intent?.extras
                    participant = b?.getSerializable("participant") as OSSearchInfo?
                    rootView.findViewById<SPLTextView>(R.id.invite_participant_tv).text =
                        participant!!.searchText
                }
            }

        // Stores the team the user plays for and shows its name in the role row.
        teamsPageResultLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
                if (result.resultCode == Activity.RESULT_OK) {
                    val intent = result.data
                    val b = intent?.extras
                    myTeam = b?.getSerializable("team_participant_id") as OSTeamInfo?
                    rootView.findViewById<SPLTextView>(R.id.role_selection_tv).text =
                        myTeam!!.fullName
                }
            }

        // A scanned code is tried as a team id first, then as a player id; a code that is neither,
        // or a missing result string, leaves the opponent unchanged. The kind must suit the sport,
        // a team for group sports and a player otherwise, or a warning shows and nothing loads.
        scanBarcodeResultLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
                if (result.resultCode == Activity.RESULT_OK) {
                    val intent = result.data
                    val b = intent?.extras
                    val identifier = b?.getString("barcode_scanning_result")
                    if (identifier != null) {
                        val teamId = QrCodeFactory.checkForOSTeamId (identifier)
                        val personid = QrCodeFactory.checkForOSPlayerId (identifier)
                        if (teamId != null) {
                            if (!selectedSport!!.isGroupSport()) {
                                showMessage(getString(R.string.OS0014ErrorParticipantMustBeAPlayer), messageType = MessageType.Warning)
                                return@registerForActivityResult
                            }
                            this.showLoading()
                            loadTeamInfo(teamId) {
                                //Get the teamInfo
                                this.hideLoading()
                                // A scanned opponent has no search result behind it, so one is
                                // built with zero coordinates, an empty last field and the team
                                // participant type.
                                participant = OSSearchInfo(
                                    0.0,
                                    0.0,
                                    it.fullName,
                                    it.teamId,
                                    OSParticipantType.TEAM.value,
                                    ""
                                )
                                rootView.findViewById<SPLTextView>(R.id.invite_participant_tv).text =
                                    it.fullName
                            }
                        } else if (personid != null) {
                            if (selectedSport!!.isGroupSport()) {
                                showMessage(getString(R.string.OS0014ErrorParticipantMustBeATeam), messageType = MessageType.Warning)
                                return@registerForActivityResult
                            }
                            this.showLoading()
                            loadPersonInfo(personid) {
                                //Get the player basic info
                                hideLoading()
                                // Same shape as the team case, but with the person's id and the
                                // player participant type.
                                participant = OSSearchInfo(
                                    0.0,
                                    0.0,
                                    it.displayName,
                                    it.personId,
                                    OSParticipantType.PLAYER.value,
                                    ""
                                )
                                rootView.findViewById<SPLTextView>(R.id.invite_participant_tv).text =
                                    it.displayName
                            }
                        }
                    }
                }
            }

        // Runs after the launchers exist and before the listeners are set; a first visit with no
        // sport starts loading the sport list at once.
        loadFormValues()

        initListeners()
        if (selectedSport == null) {
            selectSport()
        }

    }

    private fun initListeners() {
        rootView.findViewById<RelativeLayout>(R.id.schedule_on_section_lyt)
            .setOnClickListener { onScheduleOnBtnClick() }

        rootView.findViewById<LinearLayout>(R.id.sport_picker_btn).setOnClickListener { selectSport() }
        rootView.findViewById<LinearLayout>(R.id.role_picker_btn).setOnClickListener { pickRole() }
        rootView.findViewById<RelativeLayout>(R.id.invite_participant_btn).setOnClickListener { inviteParticipant() }

        rootView.findViewById<SPLButton>(R.id.back_btn).setOnClickListener { loadPreviousPage() }
        rootView.findViewById<SPLButton>(R.id.next_btn).setOnClickListener { loadNextPage() }

        // A click listener rather than a checked-change listener, so each tap toggles the field
        // exactly once.
        rootView.findViewById<SwitchCompat>(R.id.private_match_switch).setOnClickListener { isPrivateMatch = !isPrivateMatch }

        rootView.findViewById<SPLButton>(R.id.barcode_btn).setOnClickListener { scanParticipantBarcode() }
    }

    private fun onScheduleOnBtnClick() { showDateTimePickerDialog() }

    private fun showDateTimePickerDialog() {
        // The picker opens on the chosen values, or on the current moment while they are unset.
        val initial = Calendar.getInstance()
        // Only the date is replaced here, so the picker keeps the current time of day until a time
        // has been chosen.
        if (year != 0) { initial.set(year, month, day) }
        if (hour != -1) { initial.set(Calendar.HOUR_OF_DAY, hour); initial.set(Calendar.MINUTE, minute) }
        val datePickerDialog = SPLDateTimePicker(requireActivity() as Activity,
            object : SPLDateTimePicker.OnDateTimeSetListener {
                override fun onDateSet(view: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
                    this@OS0014FR.year = year
                    this@OS0014FR.month=monthOfYear
                    // A day of zero or less becomes 1.
                    this@OS0014FR.day = if (dayOfMonth <= 0) {1} else {dayOfMonth}
                }
                override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
                    this@OS0014FR.hour = hourOfDay
                    this@OS0014FR.minute = minute
                    // Reads the field just assigned above, so it tests the chosen hour.
                    isAm = hour <= 11

                    // Only onTimeSet refreshes the label, so a date picked without a time shows
                    // nothing new yet.
                    updateDateTimeValue()
                }
            }, initial.get(Calendar.YEAR), initial.get(Calendar.MONTH), initial.get(Calendar.DAY_OF_MONTH),
            initial.get(Calendar.HOUR_OF_DAY), initial.get(Calendar.MINUTE))

        datePickerDialog.show(parentFragmentManager, "dateTimePicker")

        // allowed range: from one hour ahead until the end of that month
        val now = Calendar.getInstance()
        now.time = Date()
        now.add(Calendar.HOUR_OF_DAY, 1)
        datePickerDialog.setMinDate(now.timeInMillis)

        val endOfMonth = DateHelper.inapp.endOfMonth(now.time)
        now.time = endOfMonth
        datePickerDialog.setMaxDate(now.timeInMillis)
    }

    private fun updateDateTimeValue() {
        val now = Calendar.getInstance()

        // While a field is unset the layout's "Choose" stays, and the markers stay unset, so the
        // checks in isFormValid still ask for a date and time.
        if (year == 0 || hour == -1) {
            return
        }

        // Calendar takes the zero-based month as stored; seconds keep the current value but are
        // not shown.
        now.set(Calendar.YEAR, year); now.set(Calendar.MONTH, month); now.set(Calendar.DAY_OF_MONTH, day)
        now.set(Calendar.HOUR_OF_DAY, hour); now.set(Calendar.MINUTE, minute)
        rootView.findViewById<SPLTextView>(R.id.schedule_on_value).text = DateFormat.format("yyyy-MM-dd HH:mm", now.time)
    }

    /**
     * The sport list arrives in the delegate's personSports, which opens the selector page; the
     * choice comes back through the delegate's own launcher.
     */
    private fun selectSport() {
        showLoading(getString(R.string.PleaseWait))
        presenter?.getPersonSports()
    }

    private fun inviteParticipant() {
        if (selectedSport != null) {
            // The search is limited to teams for group sports and to players otherwise, the same
            // split the scan path enforces.
            val searchType = if (selectedSport?.isGroupSport() == true) { OSSearchTargetType.TEAM } else { OSSearchTargetType.PLAYER }
            FragmentLoader.OS.loadSearchPage(requireContext(), inviteParticipantResultLauncher, searchType)
        } else {
            showMessage(getString(R.string.OS0014SportNotSelectedWarn), messageType = MessageType.Warning)
        }
    }

    private fun updateMyRole() {
        // The role row is shown only for group sports; callers must have set selectedSport first.
        if (selectedSport!!.isGroupSport()) {
            rootView.findViewById<RelativeLayout>(R.id.role_lyt).visibility = View.VISIBLE
        } else {
            rootView.findViewById<RelativeLayout>(R.id.role_lyt).visibility = View.GONE
        }
    }

    private fun pickRole() {
        if (selectedSport == null) {
            showMessage(getString(R.string.OS0014SportNotSelectedWarn), messageType = MessageType.Warning)
            return
        }

        // Teams are cached in Shared. On an empty cache they are fetched, and getTeamsSuccess
        // fills the cache and calls this method again, which then opens the teams page. An empty
        // fetched list leaves the cache empty, so the next tap fetches again.
        if (Shared.myTeamsList.isEmpty()) {
            showLoading()
            presenter?.getTeams()
        }else {
            FragmentLoader.OS.loadTeamsPage(requireContext(), teamsPageResultLauncher)
        }
    }

    private fun scanParticipantBarcode() {
        if (selectedSport == null) {
            showMessage(getString(R.string.OS0014SportNotSelectedWarn), messageType = MessageType.Warning)
            return
        }

        val context = requireContext()
        Tools.scanBarcode(context, scanBarcodeResultLauncher)
    }

    /**
     * On an error or a null result the loader is hidden and an error message shown; complete is
     * not called, so the opponent stays as it was. On success the caller hides the loader inside
     * complete.
     */
    fun loadPersonInfo(personId: Int, complete: (BasicPersonInfo) -> Unit) {
        Services.Authentication().getBasicPersonInfo(personId) {
                basicInfo: BasicPersonInfo?, e: Throwable? ->
            if (e != null || basicInfo == null) {
                hideLoading()
                showMessage(getString(R.string.ERROR_OCCURRED_TRY_AGAIN), messageType = MessageType.Error)
                return@getBasicPersonInfo
            }
            complete(basicInfo)
        }
    }

    /**
     * Passes the team straight to complete; the caller hides the loader in that callback.
     */
    fun loadTeamInfo(teamId: Int, complete: (OSTeamInfo) -> Unit) {
        Services.OnStreet().loadTeamInfo(teamId) { team -> complete(team) }
    }

    override fun onBackPressed(): Boolean { return false }

    /**
     * Inner so it can reach the fragment's fields and registerForActivityResult; constructing it
     * registers its launcher, which is why a new one is built with each view.
     */
    inner class OS0014VPDelegateImpl: OS0014VPDelegate {
        private var resultLauncher: ActivityResultLauncher<Intent>

        init {
            resultLauncher = registerForActivityResult( ActivityResultContracts.StartActivityForResult() )
            { result: ActivityResult ->
                if (result.resultCode == Activity.RESULT_OK) {
                    val intent = result.data
                    val b = intent?.extras
                    // The new sport replaces the old one and updateMyRole shows or hides the role
                    // row for it; a team picked earlier stays in myTeam.
                    selectedSport = b?.get("selectedSports") as OSSportInfo
                    rootView.findViewById<SPLTextView>(R.id.sport_selection_tv).text = selectedSport?.title
                    updateMyRole()
                }
            }
        }

        override fun hideLoading() { this@OS0014FR.hideLoading() }

        override fun personSports(sports: List<OSSportInfo>) {
            FragmentLoader.OS.loadSportSelectorPage(requireContext(), resultLauncher, sports, true)
        }

        override fun getTeamsSuccess(teams: List<OSTeamInfo>) {
            // Caching first matters: the repeated pickRole call then finds a non-empty list and
            // opens the teams page instead of fetching again.
            if (teams.isNotEmpty()) {
                Shared.myTeamsList = teams
                pickRole()
            } else {
                showMessage(getString(R.string.OS0014NoTeamsRegisteredWarn), messageType = MessageType.Warning)
            }
        }

        /**
         * Forwards to the fragment, so presenter warnings appear the same way as the page's own.
         */
        override fun showMessage(text: String, title: String, messageType: MessageType) { this@OS0014FR.showMessage(text, title, messageType) }
    }
}
