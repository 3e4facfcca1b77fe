/*
 * Hosts one page chosen by the launching intent. onCreate reads a FragmentType extra and calls one
 * private loader, which reads that page's own extras, builds the fragment through its factory and
 * passes it to loadFragment to fill R.id.fragment_container. Many loaders accept either a full
 * serialized object or just an id and use the first key they find, so callers can pass whichever
 * they have. The only state shared between calls is fragmentType and targetPersonId, and onCreate
 * sets both before any loader runs. The activity also receives permission results through
 * EasyPermissions and, on a denial, either opens the app settings dialog or asks again through
 * TrackingUtility.
 */
package app.cyrilix.de.base.activity

import android.location.Location
import android.os.Bundle

import androidx.fragment.app.Fragment

import app.cyrilix.de.R
import app.cyrilix.de.authentication.AU0009FR
import app.cyrilix.de.authentication.AU0040FR
import app.cyrilix.de.authentication.AU0045FR
import app.cyrilix.de.authentication.AU0046FR
import app.cyrilix.de.authentication.AU0052FR
import app.cyrilix.de.base.enums.EnumServiceType
import app.cyrilix.de.base.enums.FragmentType
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.enums.ReportTargetType
import app.cyrilix.de.base.enums.UserListType
import app.cyrilix.de.base.enums.health.FunRunStartType
import app.cyrilix.de.base.enums.onstreet.OSSearchTargetType
import app.cyrilix.de.base.fragments.BA0020FR
import app.cyrilix.de.base.fragments.BA0043FR
import app.cyrilix.de.base.fragments.WebViewerFr
import app.cyrilix.de.base.model.PersonInfo
import app.cyrilix.de.base.model.PostInfo
import app.cyrilix.de.base.model.cups.APIEventInfo
import app.cyrilix.de.base.model.cups.APITeamInfo
import app.cyrilix.de.base.model.cups.CupInfo
import app.cyrilix.de.base.model.cups.MatchInfo
import app.cyrilix.de.base.model.cups.StadiumInfo
import app.cyrilix.de.base.model.cups.TeamInfo
import app.cyrilix.de.base.model.health.FunRunLocationInfo
import app.cyrilix.de.base.model.health.FunRunTrackInfo
import app.cyrilix.de.base.model.onstreet.OSCupInfo
import app.cyrilix.de.base.model.onstreet.OSMatchInfo
import app.cyrilix.de.base.model.onstreet.OSNewsInfo
import app.cyrilix.de.base.model.onstreet.OSParticipantRequestInfo
import app.cyrilix.de.base.model.onstreet.OSSportInfo
import app.cyrilix.de.base.model.onstreet.OSTeamInfo
import app.cyrilix.de.base.utils.TrackingUtility
import app.cyrilix.de.cups.CP0001FR
import app.cyrilix.de.cups.SP0048FR
import app.cyrilix.de.cups.cp0002.CP0002FR
import app.cyrilix.de.cups.cp0003.CP0003FR
import app.cyrilix.de.cups.cp0004.CP0004FR
import app.cyrilix.de.cups.sp0024.SP0024FR
import app.cyrilix.de.cups.sp0025.SP0025FR
import app.cyrilix.de.cups.sp0026.SP0026FR
import app.cyrilix.de.cups.sp0038.SP0038FR
import app.cyrilix.de.health.calorie.clr0001.CLR0001FR
import app.cyrilix.de.health.calorie.clr0005.CLR0005FR
import app.cyrilix.de.health.funrun.sp0049.SP0049FR
import app.cyrilix.de.health.funrun.sp0049.SP0050FR
import app.cyrilix.de.health.funrun.sp0049.SP0051FR
import app.cyrilix.de.onstreet.OS0001FR
import app.cyrilix.de.onstreet.OS0002FR
import app.cyrilix.de.onstreet.OS0007FR
import app.cyrilix.de.onstreet.OS0017FR
import app.cyrilix.de.onstreet.OS0018FR
import app.cyrilix.de.onstreet.OS0021FR
import app.cyrilix.de.onstreet.OS0022FR
import app.cyrilix.de.onstreet.OS0023FR
import app.cyrilix.de.onstreet.OS0024FR
import app.cyrilix.de.onstreet.cup.OS0004FR
import app.cyrilix.de.onstreet.match.OS0014FR
import app.cyrilix.de.onstreet.os0003.OS0003FR
import app.cyrilix.de.onstreet.os0006.OS0006FR
import app.cyrilix.de.onstreet.os0020.OS0020FR
import app.cyrilix.de.cyrilix.SP0019FR
import app.cyrilix.de.cyrilix.SP0021FR
import app.cyrilix.de.cyrilix.SP0023FR
import app.cyrilix.de.cyrilix.SP0039FR
import app.cyrilix.de.cyrilix.SP0046FR
import app.cyrilix.de.cyrilix.sp0013.SP0013FR
import app.cyrilix.de.cyrilix.sp0028.SP0028FR
import app.cyrilix.de.cyrilix.sp0041.SP0041FR
import app.cyrilix.de.cyrilix.sp0041.SP0042FR

import org.json.JSONObject

import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

/**
 * Implements EasyPermissions.PermissionCallbacks so that the results forwarded in
 * onRequestPermissionsResult reach onPermissionsDenied and onPermissionsGranted below.
 */
class BA0018AC : ActivityBase(),
    EasyPermissions.PermissionCallbacks {

    /**
     * Set once in onCreate from the fragmentType extra and read only by the dispatch there. Being
     * lateinit, reading it before onCreate throws UninitializedPropertyAccessException.
     */
    private lateinit var fragmentType: FragmentType
    /**
     * Stays 0 unless the intent carries TARGET_PERSON_ID. Only loadUserListFragment reads it, so a
     * user list opened without that extra gets person id 0.
     */
    private var targetPersonId : Int = 0

    /**
     * Each creation builds and loads the page from the intent. The saved state is not passed on,
     * so the system restores no fragment of an earlier instance: its pages keep their ids in
     * fields, which a restored copy would not have.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(null)
        setContentView(R.layout.ba0018_ac)

        // The cast is to a non-null FragmentType, so a missing extra or missing extras bundle
        // throws here instead of reaching the else branch below.
        fragmentType = intent.extras?.get("fragmentType") as FragmentType
        // Compared with == true because the safe-call chain yields Boolean?, which is null when
        // the intent has no extras, and null counts as absent.
        if((intent?.extras?.containsKey("TARGET_PERSON_ID")) == true)
            targetPersonId = intent?.extras?.get("TARGET_PERSON_ID") as Int

        // Exactly one loader runs per creation. A FragmentType value with no case here reaches the
        // else branch, and no fragment is added.
        when(fragmentType){
            FragmentType.BACKGROUND_LOCATION_AUTH -> loadBackgroundLocationAuthPage()
            FragmentType.MANAGE_ACCOUNT -> loadManageAccountPage()
            FragmentType.DELETE_ACCOUNT -> loadDeleteAccountPage()
            FragmentType.SETTINGS -> loadSettingsPage()
            FragmentType.POST_VIEWER -> postViewerFragment()
            FragmentType.INVITE_FRIENDS -> inviteFriendFragment()
            FragmentType.PROFILE_FRAGMENT -> loadProfilePage()
            FragmentType.REPORT_FRAGMENT -> loadReportPage()
            FragmentType.COMMENTS_FRAGMENT -> loadCommentsPage()
            FragmentType.USERS_LIST_FRAGMENT -> loadUserListFragment()
            FragmentType.SPORTS_FRAGMENT -> loadSportsPage()
            FragmentType.SPORT_FRAGMENT -> loadSportPage()
            FragmentType.APICUPS_FRAGMENT -> loadAPICupsPage()
            FragmentType.APICUPS_CUP_FRAGMENT -> loadAPICupsCupPage()
            FragmentType.APICUPS_EVENT_FRAGMENT -> loadAPICupsEventPage()
            FragmentType.APICUPS_TEAM_FRAGMENT -> loadAPICupsTeamPage()
            FragmentType.CUPS_FRAGMENT -> loadCupsPage()
            FragmentType.CUPS_CUP_FRAGMENT -> loadCupsCupPage()
            FragmentType.CUPS_TEAM_FRAGMENT -> loadCupsTeamPage()
            FragmentType.CUPS_STADIUM_FRAGMENT -> loadCupsStadiumPage()
            FragmentType.CUPS_MATCH_FRAGMENT -> loadCupsMatchPage()
            FragmentType.HASHTAG_FRAGMENT -> loadHashTagFragment()
            FragmentType.WEB_PAGE -> loadWebPage()
            FragmentType.FEEDBACK_PAGE -> loadFeedBackPage()
            FragmentType.POSTER -> loadPosterPage()

            FragmentType.OS_ONSTREET_INTRO -> loadOnStreetIntroPage()
            FragmentType.OS_SPORT_SELECTOR -> loadSportSelectorPage()
            FragmentType.OS_ON_STREET -> loadOnStreet()
            FragmentType.OS_CREATE_MATCH -> loadCreateMatchPage()
            FragmentType.OS_SEARCH -> loadOSSearchPage()
            FragmentType.OS_PERSON_TEAMS -> loadTeamsPage()
            FragmentType.OS_PERSON_MATCHES -> loadMatchesPages()
            FragmentType.OS_CUP_DETAILS -> loadCupDetailsPage()
            FragmentType.OS_TEAM_DETAILS -> loadTeamDetailsPage()
            FragmentType.OS_MATCH_DETAILS -> loadMatchDetailsPage()
            FragmentType.OS_ADD_NEWS -> loadAddNewsPage()
            FragmentType.OS_EDIT_NEWS -> loadEditNewsPage()
            FragmentType.OS_QR_VIEWER -> loadQrCodeViewerPage()
            FragmentType.OS_PARTICIPANT_REQUESTS -> loadParticipantRequestsPage()
            FragmentType.OS_REQUEST_VIEWER -> loadRequestViewerPage()
            FragmentType.OS_SET_RESULT -> loadSetResultPage()

            FragmentType.HL_FUN_RUN -> loadFunRunPage()
            FragmentType.HL_FUN_RUN_TRACKER -> loadFunRunTrackerPage()
            FragmentType.HL_FUN_RUN_TRACK_VIEWER -> loadFunRunTrackerViewPage()
            FragmentType.HL_PHYSICAL_INFO_UPDATER -> loadPhysicalInfoUpdaterPage()
            FragmentType.HL_CALORIE -> loadCaloriePage()

            else -> {
                // No such fragment
            }
        }
    }

    /**
     * personId is cast to a non-null Int, so the caller must always supply it for the profile
     * page.
     */
    private fun loadProfilePage() {
        val personId = intent.extras?.get("personId") as Int
        loadFragment(SP0013FR.newInstance(personId))
    }

    /**
     * Both extras are cast to non-null types: targetId must be a String and targetType a
     * ReportTargetType.
     */
    private fun loadReportPage(){
        val targetId = intent.extras?.get("targetId") as String
        val reportTarget = intent.extras?.get("targetType") as ReportTargetType
        loadFragment(AU0009FR.newInstance(targetId, reportTarget))
    }

    /**
     * A full PostInfo under postData wins over an ACTIVITY_ID string, and the fragment gets null
     * for whichever one it was not given. comment_target_id defaults to 0. With neither key
     * present, nothing is loaded.
     */
    private fun loadCommentsPage(){
        if (intent.hasExtra("postData")) {
            val post = intent?.getSerializableExtra("postData") as PostInfo
            val comment_target_id = intent.getIntExtra("comment_target_id", 0)
            loadFragment(SP0019FR.newInstance(post, null, comment_target_id))
        } else if (intent.hasExtra("ACTIVITY_ID")) {
            val activityId = intent.getStringExtra("ACTIVITY_ID")
            val comment_target_id = intent.getIntExtra("comment_target_id", 0)
            loadFragment(SP0019FR.newInstance(null, activityId, comment_target_id))
        }
    }

    /**
     * Uses targetPersonId, read in onCreate, together with the listType extra, which must be a
     * UserListType.
     */
    private fun loadUserListFragment(){
        val typeValue = intent.extras?.get("listType") as UserListType
        loadFragment(SP0021FR.newInstance(targetPersonId, typeValue))
    }

    private fun inviteFriendFragment(){
        loadFragment(AU0040FR.newInstance())
    }

    /**
     * A missing ACTIVITY_ID becomes an empty string, so a missing id and an empty id both take the
     * error branch. That branch shows a message and loads no fragment.
     */
    private fun postViewerFragment(){
        var activityId = intent?.extras?.getString("ACTIVITY_ID") ?: ""
        if(activityId.isEmpty()){
            val message = getString(R.string.SP0039ActivityNotFound)
            showMessage(message, "", MessageType.Error)
        }
        else
            loadFragment(SP0039FR.newInstance(activityId))
    }

    /**
     * Every loader ends here. replace removes any fragment already in the container before adding
     * the new one, and commit schedules the transaction instead of running it at once. Because
     * loaders run from onCreate, the commit comes before any state is saved.
     */
    private fun loadFragment(fragment: Fragment)
    {
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, fragment)
            .commit()
    }

    /**
     * SELECTED_TAB_INDEX defaults to tab 0. CUPS_CUP_DATA is checked before CUPS_CUP_ID, so a full
     * CupInfo wins when both are present. With neither key, nothing loads.
     */
    private fun loadCupsCupPage() {
        val selectedTab = intent.getIntExtra("SELECTED_TAB_INDEX", 0)
        if (intent.hasExtra("CUPS_CUP_DATA")) {
            val cupInfo = intent?.getSerializableExtra("CUPS_CUP_DATA") as CupInfo
            loadFragment(
                SP0038FR.newInstance(
                    cup = cupInfo,
                    selectedTabIndex = selectedTab
                )
            )
        } else if (intent.hasExtra("CUPS_CUP_ID")) {
            val cupId = intent.getIntExtra("CUPS_CUP_ID", 0)
            loadFragment(
                SP0038FR.newInstance(
                    cupId = cupId,
                    selectedTabIndex = selectedTab
                )
            )

        }
    }

    private fun loadSportsPage() {
        loadFragment(SP0023FR.newInstance())
    }

    /**
     * The CYRILIX_SPORT_DATA extra must hold an OSSportInfo; the cast does not accept null.
     */
    private fun loadSportPage() {
        val sport = intent?.getSerializableExtra("CYRILIX_SPORT_DATA") as OSSportInfo
        loadFragment(SP0028FR.newInstance(sportData = sport))
    }

    private fun loadAPICupsPage(){
        loadFragment(CP0001FR.newInstance())
    }

    /**
     * Both extras are JSON text parsed here, and JSONObject throws JSONException on malformed
     * text. The local cupInfo carries CUPS_API_SEASONS into seasons, and seasonInfo carries
     * CUPS_API_UNIQUE_TOURNAMENT into uniqueTournament.
     */
    private fun loadAPICupsCupPage() {
        val selectedTab = intent.getIntExtra("SELECTED_TAB_INDEX", 0)
        val cupInfo = intent.getStringExtra("CUPS_API_SEASONS")
        val seasonInfo = intent.getStringExtra("CUPS_API_UNIQUE_TOURNAMENT")
        loadFragment(
            CP0004FR.newInstance(
                seasons = JSONObject(cupInfo),
                uniqueTournament = JSONObject(seasonInfo),
                selectedTabIndex = selectedTab
            )
        )
    }

    private fun loadCupsPage() {
        loadFragment(SP0048FR.newInstance())
    }

    /**
     * Follows the object-then-id order used for cups. A TeamInfo under CUPS_TEAM_DATA wins over
     * CUPS_TEAM_ID, and the tab index defaults to 0.
     */
    private fun loadCupsTeamPage() {
        val selectedTab = intent.getIntExtra("SELECTED_TAB_INDEX", 0)

        if (intent.hasExtra("CUPS_TEAM_DATA")) {
            val teamInfo = intent?.getSerializableExtra("CUPS_TEAM_DATA") as TeamInfo
            loadFragment(SP0026FR.newInstance(team = teamInfo, selectedTabIndex = selectedTab))
        } else if (intent.hasExtra("CUPS_TEAM_ID")) {
            val teamId = intent.getIntExtra("CUPS_TEAM_ID",0)
            loadFragment(SP0026FR.newInstance(teamId = teamId, selectedTabIndex = selectedTab))
        }
    }

    /**
     * A StadiumInfo under CUPS_STADIUM_DATA wins over CUPS_STADIUM_ID. With neither key, nothing
     * loads.
     */
    private fun loadCupsStadiumPage() {
        val selectedTab = intent.getIntExtra("SELECTED_TAB_INDEX", 0)
        if (intent.hasExtra("CUPS_STADIUM_DATA")){
            val stadiumInfo = intent?.getSerializableExtra("CUPS_STADIUM_DATA") as StadiumInfo
            loadFragment(SP0024FR.newInstance(stadium = stadiumInfo, selectedTabIndex = selectedTab))
        }
        else if (intent.hasExtra("CUPS_STADIUM_ID")){
            val stadiumId = intent.getIntExtra("CUPS_STADIUM_ID", 0)
            loadFragment(SP0024FR.newInstance(stadiumId = stadiumId, selectedTabIndex = selectedTab))
        }
    }

    /**
     * Only the id path also passes CUPS_CUP_ID, which defaults to 0 when absent. The MatchInfo
     * path passes no separate cup id.
     */
    private fun loadCupsMatchPage() {
        val selectedTab = intent.getIntExtra("SELECTED_TAB_INDEX", 0)
        if (intent.hasExtra("CUPS_MATCH_DATA")) {
            val matchInfo = intent?.getSerializableExtra("CUPS_MATCH_DATA") as MatchInfo
            loadFragment(SP0025FR.newInstance(match = matchInfo, selectedTabIndex = selectedTab))
        } else if(intent.hasExtra("CUPS_MATCH_ID")) {
            val matchId = intent.getIntExtra("CUPS_MATCH_ID",0)
            val cupId = intent.getIntExtra("CUPS_CUP_ID",0)
            loadFragment(SP0025FR.newInstance(matchId = matchId, cupId=cupId, selectedTabIndex = selectedTab))
        }
    }

    /**
     * Reuses the CUPS_MATCH_DATA and CUPS_MATCH_ID keys of the cups match page, but casts the
     * object to APIEventInfo and hands it to CP0002FR.
     */
    private fun loadAPICupsEventPage() {
        val selectedTab = intent.getIntExtra("SELECTED_TAB_INDEX", 0)
        if (intent.hasExtra("CUPS_MATCH_DATA")) {
            val matchInfo = intent?.getSerializableExtra("CUPS_MATCH_DATA") as APIEventInfo
            loadFragment(CP0002FR.newInstance(event = matchInfo, selectedTabIndex = selectedTab))
        } else if(intent.hasExtra("CUPS_MATCH_ID")) {
            val matchId = intent.getIntExtra("CUPS_MATCH_ID",0)
            loadFragment(CP0002FR.newInstance(eventId = matchId, selectedTabIndex = selectedTab))
        }
    }

    /**
     * Reuses the CUPS_TEAM_* keys of the cups team page, but the object must be an APITeamInfo.
     */
    private fun loadAPICupsTeamPage() {
        val selectedTab = intent.getIntExtra("SELECTED_TAB_INDEX", 0)

        if (intent.hasExtra("CUPS_TEAM_DATA")) {
            val teamInfo = intent?.getSerializableExtra("CUPS_TEAM_DATA") as APITeamInfo
            loadFragment(CP0003FR.newInstance(team = teamInfo, selectedTabIndex = selectedTab))
        } else if (intent.hasExtra("CUPS_TEAM_ID")) {
            val teamId = intent.getIntExtra("CUPS_TEAM_ID",0)
            loadFragment(CP0003FR.newInstance(teamId = teamId, selectedTabIndex = selectedTab))
        }
    }

    /**
     * HASHTAG_ID must be a String; the cast does not accept null.
     */
    private fun loadHashTagFragment(){
        val hashTag = intent.extras?.get("HASHTAG_ID") as String
        loadFragment(SP0041FR.newInstance(hashTag))
    }

    private fun loadWebPage(){
        // WEB_URL_TAG must be a String; the cast does not accept null.
        val url = intent.extras?.get("WEB_URL_TAG") as String
        loadFragment(WebViewerFr.newInstance(url))
    }

    private fun loadFeedBackPage(){
        loadFragment(SP0042FR.newInstance())
    }

    /**
     * The service type arrives as a Short and is mapped through EnumServiceType.fromShort. The
     * service id is passed on untyped as Any?, with whatever type the caller stored.
     */
    private fun loadPosterPage(){
        val targetServiceType = intent.extras?.get("poster_target_service_type") as Short
        val targetServiceId = intent.extras?.get("poster_target_service_id")

        loadFragment(SP0046FR.newInstance(EnumServiceType.fromShort(targetServiceType), targetServiceId))
    }

    private fun loadOnStreetIntroPage(){
        loadFragment(OS0001FR())
    }

    /**
     * selectedSports may be absent, giving null. The two flags are cast to non-null Boolean, so
     * the caller must supply both.
     */
    private fun loadSportSelectorPage(){
        val selectedSports = intent.extras?.get("selectedSports")
        val withResult = intent.extras?.get("select_sport_with_result") as Boolean
        val isSinglePicker = intent.extras?.get("single_sport_picker") as Boolean
        loadFragment(OS0002FR.newInstance(selectedSports as MutableList<Int>?, withResult, isSinglePicker))
    }

    private fun loadOnStreet(){
        loadFragment(OS0003FR())
    }

    private fun loadCreateMatchPage(){
        loadFragment(OS0014FR())
    }

    /**
     * Bundle.getBoolean and getInt return false and 0 for missing keys, so these values are null
     * only when there are no extras. The search type is compared with the value of PLAYER, TEAM
     * and CUP in turn, and a value matching none of them loads nothing.
     */
    private fun loadOSSearchPage(){
        val isReturnTeam = intent?.extras?.getBoolean("return_team")
        val searchTypeValue = intent?.extras?.getInt("os_search_type")
        if(searchTypeValue == OSSearchTargetType.PLAYER.value){
            loadFragment(OS0004FR.getInstance(OSSearchTargetType.PLAYER, isReturnTeam))
        }else if(searchTypeValue == OSSearchTargetType.TEAM.value){
            loadFragment(OS0004FR.getInstance(OSSearchTargetType.TEAM, isReturnTeam))
        }else if(searchTypeValue == OSSearchTargetType.CUP.value){
            loadFragment(OS0004FR.getInstance(OSSearchTargetType.CUP, isReturnTeam))
        }
    }

    private fun loadTeamsPage(){
        // A missing return_team key reads as false; the value is null only when the intent has no
        // extras.
        val isReturnTeam = intent?.extras?.getBoolean("return_team")
        loadFragment(OS0017FR.getInstance(isReturnTeam))
    }

    private fun loadMatchesPages(){
        loadFragment(OS0018FR())
    }

    /**
     * A full OSCupInfo under cup is preferred. Otherwise cupId is used and the fragment gets null
     * for the object. The null check only covers the nullable extras chain, since containsKey has
     * already returned true.
     */
    private fun loadCupDetailsPage(){
        if (intent.extras?.containsKey("cup") == true) {
            val cup = intent.extras?.getSerializable("cup") as OSCupInfo
            loadFragment(OS0006FR.getInstance(cup))
        } else if (intent.extras?.containsKey("cupId") == true) {
            val cupId = intent.extras?.getInt("cupId")
            if (cupId != null) {
                loadFragment(OS0006FR.getInstance(null, cupId))
            }
        }
    }

    /**
     * Same order as the cup details page: an OSTeamInfo under team first, then teamId with a null
     * object.
     */
    private fun loadTeamDetailsPage(){
        if(intent.extras?.containsKey("team") == true){
            val team = intent.extras?.getSerializable("team") as OSTeamInfo
            loadFragment(OS0007FR.getInstance(team))
        }else if(intent.extras?.containsKey("teamId") == true){
            val teamId = intent.extras?.getInt("teamId")
            if(teamId != null){
                loadFragment(OS0007FR.getInstance(null, teamId))
            }
        }
    }

    /**
     * Same order again: an OSMatchInfo under match first, then matchId with a null object.
     */
    private fun loadMatchDetailsPage(){
        if(intent.extras?.containsKey("match") == true){
            val match = intent.extras?.getSerializable("match") as OSMatchInfo
            loadFragment(OS0020FR.getInstance(match))
        }else if(intent.extras?.containsKey("matchId") == true){
            val matchId = intent.extras?.getInt("matchId")
            if(matchId != null){
                loadFragment(OS0020FR.getInstance(null, matchId))
            }
        }
    }

    private fun loadRequestViewerPage(){
        // participant_request must hold an OSParticipantRequestInfo; the cast does not accept
        // null.
        val participantRequest = intent.extras?.getSerializable("participant_request") as OSParticipantRequestInfo
        loadFragment(OS0022FR.getInstance(participantRequest))
    }


    /**
     * If the extras bundle is null, the !! operators throw NullPointerException. If extras exist,
     * a missing key reads as 0 and is passed on.
     */
    private fun loadAddNewsPage(){
        val targetType = intent.extras?.getInt("news_target_type")
        val targetId = intent.extras?.getInt("news_target_id")
        loadFragment(OS0023FR.getInstance(targetType!!, targetId!!))
    }

    private fun loadEditNewsPage(){
        // news_edit_tag must hold an OSNewsInfo. Only the news argument is named, so the target
        // type and id go to OS0023FR with whatever defaults its factory has.
        val newsInfo = intent.extras?.getSerializable("news_edit_tag") as OSNewsInfo
        loadFragment(OS0023FR.getInstance(news = newsInfo))
    }

    /**
     * getString returns null for a missing key, so all three strings must be supplied or the !!
     * throws.
     */
    private fun loadQrCodeViewerPage(){
        val code = intent.extras?.getString("qr_code_viewer")
        val title = intent.extras?.getString("qr_page_title")
        val subTitle = intent.extras?.getString("qr_page_sub_title")
        loadFragment(BA0043FR.getInstance(code!!, title!!, subTitle!!))
    }


    /**
     * As on the add news page, a null extras bundle makes the !! throw, and a missing key reads as
     * 0.
     */
    private fun loadParticipantRequestsPage(){
        val serviceType = intent.extras?.getInt("participant_request_type")
        val serviceId = intent.extras?.getInt("participant_request_id")
        loadFragment(OS0021FR.getInstance(serviceType!!, serviceId!!))
    }

    private fun loadSetResultPage(){
        // Reads the same match key as the match details page, but here the OSMatchInfo is
        // required; there is no id fallback.
        val osMatch = intent.extras?.getSerializable("match") as OSMatchInfo
        loadFragment(OS0024FR.getInstance(osMatch))
    }

    private fun loadBackgroundLocationAuthPage(){
        loadFragment(AU0052FR.newInstance())
    }

    private fun loadManageAccountPage(){
        loadFragment(AU0045FR())
    }

    /**
     * A null extras bundle makes the !! throw; a missing delete_account_type reads as 0.
     */
    private fun loadDeleteAccountPage(){
        val authType = intent.extras?.getInt("delete_account_type")
        loadFragment(AU0046FR.getInstance(authType!!))
    }

    private fun loadSettingsPage(){
        val personInfo = intent.extras?.getSerializable("edit_profile_person_info") as PersonInfo
        loadFragment(BA0020FR.getInstance(personInfo))
    }

    /**
     * The extra named health_physical_info_updater_is_for_update is read into isInitial, and the
     * elvis operator turns a null bundle into false. The next FragmentType is cast to non-null, so
     * the caller must supply it.
     */
    private fun loadPhysicalInfoUpdaterPage(){
        val isInitial = intent.extras?.getBoolean("health_physical_info_updater_is_for_update") ?: false
        val nextFragment = intent.extras?.get("health_physical_info_updater_next_fragment") as FragmentType
        loadFragment(CLR0001FR.getInstance(isInitial, nextFragment))
    }

    private fun loadCaloriePage(){
        loadFragment(CLR0005FR.newInstance())
    }

    private fun loadFunRunPage(){
        loadFragment(SP0049FR.getInstance())
    }

    /**
     * getShort returns 0 for a missing key, so startType is null only when there are no extras.
     * The Short is passed to FunRunStartType.fromInt.
     */
    private fun loadFunRunTrackerPage(){
        val startType = intent.extras?.getShort("funrun_start_type")
        if(startType != null){
            loadFragment(SP0050FR.getInstance(FunRunStartType.fromInt(startType)))
        }
    }

    /**
     * A full track also needs its location list: if funrun_viewer_locations is missing, nothing
     * loads. Without the track key, the id path runs instead, and a missing id reads as 0 whenever
     * extras exist.
     */
    private fun loadFunRunTrackerViewPage(){
        if(intent.extras?.containsKey("funrun_viewer_track") == true){
            val track = intent.extras?.getSerializable("funrun_viewer_track") as FunRunTrackInfo
            val locations = intent.extras?.getParcelableArrayList<FunRunLocationInfo>("funrun_viewer_locations")
            if(locations != null){
                loadFragment(SP0051FR.getInstance(track, locations))
            }
        }else{
            val trackId = intent.extras?.getInt("funrun_viewer_track_id")
            if(trackId != null){
                loadFragment(SP0051FR.getInstance(trackId))
            }
        }

    }

    /**
     * Called by EasyPermissions after the forward in onRequestPermissionsResult. If any of the
     * denied permissions is permanently denied, the app settings dialog is shown. Otherwise the
     * request is made again: code 110 goes to TrackingUtility.requestFullPermissions, and any
     * other code goes to requestPermissions.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            AppSettingsDialog.Builder(this).build().show()
        }else{
            if(requestCode == 110){
                TrackingUtility.requestFullPermissions(this)
            }else{
                TrackingUtility.requestPermissions(this)
            }

        }
    }

    /**
     * Granting needs no reaction here, so the callback is left empty.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // Nothing to do
    }

    /**
     * The super call lets the activity and its fragments see the result. Forwarding it to
     * EasyPermissions with this as the receiver is what makes the two callbacks above run.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * Returns false for every permission, whatever the system would answer, so any caller that
     * asks this activity whether to show a rationale is told no.
     */
    override fun shouldShowRequestPermissionRationale(permission: String): Boolean {
        return false
    }
}
