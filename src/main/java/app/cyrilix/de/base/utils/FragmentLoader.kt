/*
 * Builds Intents that open BA0018AC, each carrying a "fragmentType" extra that names the screen it
 * should show, plus extras specific to that screen. The nested classes group these launchers by
 * app area, and every function is called through a companion object without an instance. Each
 * function creates the intent, adds its extras, and then either calls context.startActivity or
 * passes the intent to an ActivityResultLauncher when the caller needs a result back. Nothing is
 * stored between calls, but a few functions read Auth.personId or Auth.physicalInfo at call time
 * to decide what to open. The extra keys are plain string literals, so they must match exactly
 * what the receiving screen reads.
 */
package app.cyrilix.de.base.utils

import android.content.Context
import android.content.Intent

import androidx.activity.result.ActivityResultLauncher

import app.cyrilix.de.authentication.Auth
import app.cyrilix.de.base.activity.BA0018AC
import app.cyrilix.de.base.enums.EnumServiceType
import app.cyrilix.de.base.enums.FragmentType
import app.cyrilix.de.base.enums.ReportTargetType
import app.cyrilix.de.base.enums.UserListType
import app.cyrilix.de.base.enums.VerificationCodeType
import app.cyrilix.de.base.enums.health.FunRunStartType
import app.cyrilix.de.base.enums.onstreet.OSNewsTargetType
import app.cyrilix.de.base.enums.onstreet.OSSearchTargetType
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

import java.io.Serializable

import org.json.JSONObject

/**
 * Holds no state of its own and only serves as a namespace for the nested launcher groups below.
 */
class FragmentLoader {

    class Authentication {
        companion object {
            /**
             * Uses the launcher instead of startActivity so the caller's registered result
             * callback runs after the background location page closes.
             */
            fun loadBackgroundLocationAuthPage(context: Context, launcher: ActivityResultLauncher<Intent>) {
                val intent = Intent(context, BA0018AC::class.java)
                intent.putExtra("fragmentType", FragmentType.BACKGROUND_LOCATION_AUTH)
                launcher.launch(intent)
            }


            /**
             * Takes no arguments beyond the context, so the manage-account screen has to load
             * everything it needs by itself.
             */
            fun loadManageAccountPage(context: Context) {
                val intent = Intent(context, BA0018AC::class.java)
                intent.putExtra("fragmentType", FragmentType.MANAGE_ACCOUNT)
                context.startActivity(intent)
            }

            /**
             * Passes verificationCodeType.value rather than the enum, so the receiver must read
             * "delete_account_type" as that value's type and map it back itself.
             */
            fun loadDeleteAccountPage(context: Context, verificationCodeType: VerificationCodeType) {
                val intent = Intent(context, BA0018AC::class.java)
                intent.putExtra("fragmentType", FragmentType.DELETE_ACCOUNT)
                intent.putExtra("delete_account_type", verificationCodeType.value)
                context.startActivity(intent)
            }

            /**
             * The PersonInfo object travels inside the intent under "edit_profile_person_info",
             * and the launcher delivers the settings screen's result to the caller.
             */
            fun loadSettingsPage(context: Context, personInfo: PersonInfo, launcher: ActivityResultLauncher<Intent>) {
                val intent = Intent(context, BA0018AC::class.java)
                intent.putExtra("fragmentType", FragmentType.SETTINGS)
                intent.putExtra("edit_profile_person_info", personInfo)
                launcher.launch(intent)
            }
        }


    }

    class SP {
        companion object {
            fun loadProfilePage(context: Context, personId: Int) {
                // Opening your own profile does nothing at all: with Auth.personId equal to 42, a
                // call with personId 42 starts no activity, and only other people's ids reach the
                // profile screen.
                if (personId != Auth.personId) {
                    val intent = Intent(context, BA0018AC::class.java)
                    intent.putExtra("personId", personId)
                    intent.putExtra("fragmentType", FragmentType.PROFILE_FRAGMENT)
                    context.startActivity(intent)
                }
            }

            fun loadInviteFriendPage(context: Context) {
                val intent = Intent(context, BA0018AC::class.java)
                intent.putExtra("fragmentType", FragmentType.INVITE_FRIENDS)
                context.startActivity(intent)
            }

            /**
             * targetId is a String here while most other ids in this file are Int, and targetType
             * goes in as the enum itself rather than as a value.
             */
            fun loadReportPage(context: Context, targetId: String, targetType: ReportTargetType) {
                val intent = Intent(context, BA0018AC::class.java)
                intent.putExtra("fragmentType", FragmentType.REPORT_FRAGMENT)
                intent.putExtra("targetId", targetId)
                intent.putExtra("targetType", targetType)
                context.startActivity(intent)
            }

            fun loadCommentsPage(
                context: Context,
                postInfo: PostInfo? = null,
                activityId: String? = null,
                targetId: Int = 0,
            ) {
                val intent = Intent(context, BA0018AC::class.java)
                intent.putExtra("fragmentType", FragmentType.COMMENTS_FRAGMENT)
                // "comment_target_id" is added on every call and defaults to 0, whereas "postData"
                // and "ACTIVITY_ID" are added only when they are non-null. The comments screen
                // therefore has to cope with either or both of those keys being absent.
                intent.putExtra("comment_target_id", targetId)

                if (postInfo != null) {
                    intent.putExtra("postData", postInfo)
                }

                if (activityId != null) {
                    intent.putExtra("ACTIVITY_ID", activityId)
                }
                context.startActivity(intent)
            }

            fun loadUserListPage(
                context: Context,
                targetPersonId: Int,
                listType: UserListType,
                fragmentType: FragmentType,
                launcher: ActivityResultLauncher<Intent>? = null
            ) {
                val intent = Intent(context, BA0018AC::class.java)
                // Here the fragmentType comes from the caller instead of being fixed, so the same
                // listType and target-person extras can drive different list screens.
                intent.putExtra("fragmentType", fragmentType)
                intent.putExtra("listType", listType)
                intent.putExtra("TARGET_PERSON_ID", targetPersonId)

                // When a launcher is given, the list is opened for a result; when it is null, the
                // list is opened as a plain screen with no result returned.
                if(launcher!=null) {
                    launcher.launch(intent)
                } else{
                    context.startActivity(intent)
                }
            }

            fun loadActivityPage(context: Context, activityId: String) {
                val intent = Intent(context, BA0018AC::class.java)
                // Opens POST_VIEWER with only the activity id, so the viewer has to fetch the post
                // itself. Compare loadCommentsPage, which can also pass a PostInfo.
                intent.putExtra("fragmentType", FragmentType.POST_VIEWER)
                intent.putExtra("ACTIVITY_ID", activityId)
                context.startActivity(intent)
            }

            fun loadSportsPage(context: Context) {
                val intent = Intent(context, BA0018AC::class.java)
                intent.putExtra("fragmentType", FragmentType.SPORTS_FRAGMENT)
                context.startActivity(intent)
            }

            fun loadSportPage(context: Context, sport: OSSportInfo) {
                val intent = Intent(context, BA0018AC::class.java)
                intent.putExtra("fragmentType", FragmentType.SPORT_FRAGMENT)
                // The whole OSSportInfo object is passed in the intent under "CYRILIX_SPORT_DATA",
                // so the sport screen starts from that copy rather than an id.
                intent.putExtra("CYRILIX_SPORT_DATA", sport)
                context.startActivity(intent)
            }

            fun loadHashTagsPage(context: Context, hashTag: String) {
                val intent = Intent(context, BA0018AC::class.java)
                intent.putExtra("fragmentType", FragmentType.HASHTAG_FRAGMENT)
                // The hashtag text itself is stored under "HASHTAG_ID"; no separate numeric id is
                // passed.
                intent.putExtra("HASHTAG_ID", hashTag)
                context.startActivity(intent)
            }

            fun loadWebPage(context: Context, url: String) {
                val intent = Intent(context, BA0018AC::class.java)
                intent.putExtra("fragmentType", FragmentType.WEB_PAGE)
                // The URL is passed to BA0018AC's WEB_PAGE screen unchanged under "WEB_URL_TAG";
                // no check or rewrite happens here.
                intent.putExtra("WEB_URL_TAG", url)
                context.startActivity(intent)
            }

            fun loadFeedBackPage(context: Context) {
                val intent = Intent(context, BA0018AC::class.java)
                intent.putExtra("fragmentType", FragmentType.FEEDBACK_PAGE)
                context.startActivity(intent)
            }

            fun loadPosterPage(context: Context,serviceType: EnumServiceType,serviceId:String?) {
                val intent = Intent(context, BA0018AC::class.java)
                intent.putExtra("fragmentType", FragmentType.POSTER)
                // The service type is stored as its value, while serviceId may be null and is put
                // in the intent as given.
                intent.putExtra("poster_target_service_type", serviceType.value)
                intent.putExtra("poster_target_service_id", serviceId)
                context.startActivity(intent)
            }

        }

    }

    class CP {
        companion object {

            /**
             * Every CP page below follows the same pattern: the full object is sent when it is
             * non-null, and only the numeric id is sent when it is null. The receiver should
             * therefore check the data key first and fall back to the id key.
             */
            fun loadCupsAPIEventPage(
                context: Context,
                event: APIEventInfo? = null,
                eventId: Int = 0,
                selectedTabIndex: Int = 0
            ) {
                val intent = Intent(context, BA0018AC::class.java)

                // Load Match Page
                intent.putExtra("fragmentType", FragmentType.APICUPS_EVENT_FRAGMENT)
                intent.putExtra("SELECTED_TAB_INDEX", selectedTabIndex)

                // Event ID & Data
                if (event != null) {
                    // Uses the same "CUPS_MATCH_DATA" and "CUPS_MATCH_ID" keys as
                    // loadCupsMatchPage, although the value here is an APIEventInfo. The
                    // fragmentType is what tells the receiver which type to expect.
                    intent.putExtra("CUPS_MATCH_DATA", event)
                } else {
                    // With no event and the default id, this stores CUPS_MATCH_ID = 0, so the
                    // receiving screen gets id 0 rather than a missing key.
                    intent.putExtra("CUPS_MATCH_ID", eventId)
                }

                context.startActivity(intent)
            }

            fun loadCupsAPITeamPage(
                context: Context,
                teamInfo: APITeamInfo? = null, // Team Data
                teamId: Int = 0,
                selectedTabIndex: Int = 0
            ) {
                val intent = Intent(context, BA0018AC::class.java)

                // Load Team Page
                intent.putExtra("fragmentType", FragmentType.APICUPS_TEAM_FRAGMENT)
                intent.putExtra("SELECTED_TAB_INDEX", selectedTabIndex)

                // Team ID & Data
                if (teamInfo != null) {
                    // "CUPS_TEAM_DATA" is also the key loadCupsTeamPage uses for a TeamInfo, so
                    // the type of the value depends on APICUPS_TEAM_FRAGMENT versus
                    // CUPS_TEAM_FRAGMENT.
                    intent.putExtra("CUPS_TEAM_DATA", teamInfo)
                } else {
                    intent.putExtra("CUPS_TEAM_ID", teamId)
                }
                context.startActivity(intent)
            }

            fun loadCupsAPICupPage(
                context: Context,
                seasons: JSONObject,
                uniqueTournament: JSONObject,
                selectedTabIndex: Int = 0
            ) {
                val intent = Intent(context, BA0018AC::class.java)

                // Load Cup Page
                intent.putExtra("fragmentType", FragmentType.APICUPS_CUP_FRAGMENT)
                intent.putExtra("SELECTED_TAB_INDEX", selectedTabIndex)

                // Seasons & Tournament Data
                intent.putExtra("CUPS_API_SEASONS", seasons.toString())
                intent.putExtra("CUPS_API_UNIQUE_TOURNAMENT", uniqueTournament.toString())
                context.startActivity(intent)
            }

            fun loadCupsPage(context: Context) {
                val intent = Intent(context, BA0018AC::class.java)
                // Opens the APICUPS_FRAGMENT entry screen with no extras, so that screen has to
                // load its own content.
                intent.putExtra("fragmentType", FragmentType.APICUPS_FRAGMENT)
                context.startActivity(intent)
            }

            fun loadCupsCupPage(
                context: Context,
                cupInfo: CupInfo? = null, // Cup Data
                cupId: Int = 0,
                selectedTabIndex: Int = 0
            ) {
                val intent = Intent(context, BA0018AC::class.java)

                intent.putExtra("fragmentType", FragmentType.CUPS_CUP_FRAGMENT)
                intent.putExtra("SELECTED_TAB_INDEX", selectedTabIndex)

                // Add cupInfo or cupId to the Intent
                if (cupInfo != null) {
                    // A non-null cupInfo makes the cupId argument irrelevant, because it is not
                    // added to the intent in that case.
                    intent.putExtra("CUPS_CUP_DATA", cupInfo)
                } else {
                    intent.putExtra("CUPS_CUP_ID", cupId)
                }
                context.startActivity(intent)
            }


            fun loadCupsTeamPage(
                context: Context,
                teamInfo: TeamInfo? = null, // Team Data
                teamId: Int = 0,
                selectedTabIndex: Int = 0
            ) {
                val intent = Intent(context, BA0018AC::class.java)

                // Load Team Page
                intent.putExtra("fragmentType", FragmentType.CUPS_TEAM_FRAGMENT)
                intent.putExtra("SELECTED_TAB_INDEX", selectedTabIndex)

                // Team ID & Data
                if (teamInfo != null) {
                    // Only one of "CUPS_TEAM_DATA" or "CUPS_TEAM_ID" is ever present, never both.
                    intent.putExtra("CUPS_TEAM_DATA", teamInfo)
                } else {
                    intent.putExtra("CUPS_TEAM_ID", teamId)
                }
                context.startActivity(intent)
            }

            fun loadCupsStadiumPage(
                context: Context,
                stadiumInfo: StadiumInfo? = null,
                stadiumId: Int = 0,
                selectedTabIndex: Int = 0
            ) {
                val intent = Intent(context, BA0018AC::class.java)

                // Load Stadium Page
                intent.putExtra("fragmentType", FragmentType.CUPS_STADIUM_FRAGMENT)
                intent.putExtra("SELECTED_TAB_INDEX", selectedTabIndex)

                // Stadium ID & Data
                if (stadiumInfo != null) {
                    // The stadium screen receives either the StadiumInfo object or stadiumId,
                    // following the same either-or rule as the other CP pages.
                    intent.putExtra("CUPS_STADIUM_DATA", stadiumInfo)
                } else {
                    intent.putExtra("CUPS_STADIUM_ID", stadiumId)
                }
                context.startActivity(intent)
            }

            fun loadCupsMatchPage(
                context: Context,
                matchInfo: MatchInfo? = null, // Match Data
                matchId: Int = 0,
                cupId: Int = 0,
                selectedTabIndex: Int = 0
            ) {
                val intent = Intent(context, BA0018AC::class.java)

                // Load Match Page
                intent.putExtra("fragmentType", FragmentType.CUPS_MATCH_FRAGMENT)
                intent.putExtra("SELECTED_TAB_INDEX", selectedTabIndex)

                // Unlike the other CP pages, the id path sends two ids: cupId goes along with
                // matchId, and only when matchInfo is null. Example: matchInfo null, matchId 7,
                // cupId 3 gives CUPS_CUP_ID 3 and CUPS_MATCH_ID 7.
                if (matchInfo != null) {
                    intent.putExtra("CUPS_MATCH_DATA", matchInfo)
                } else {
                    intent.putExtra("CUPS_CUP_ID", cupId)
                    intent.putExtra("CUPS_MATCH_ID", matchId)
                }

                context.startActivity(intent)
            }
        }
    }

    class OS {
        companion object {

            fun loadOnStreetIntro(context: Context) {
                val intent = Intent(context, BA0018AC::class.java)
                // Opens the OS_ONSTREET_INTRO screen with no extras.
                intent.putExtra("fragmentType", FragmentType.OS_ONSTREET_INTRO)
                context.startActivity(intent)
            }

            fun loadSportSelectorPage(
                context: Context,
                launcher: ActivityResultLauncher<Intent>? = null,
                selectedSports: List<Any?>?,
                singlePick:Boolean = false
            ) {
                val intent = Intent(context, BA0018AC::class.java)
                intent.putExtra("fragmentType", FragmentType.OS_SPORT_SELECTOR)
                // "single_sport_picker" is always added and defaults to false, so the picker sees
                // an explicit value even when the caller omits it.
                intent.putExtra("single_sport_picker", singlePick)

                // The preselected list is added only when it is non-null, and it is stored as a
                // Serializable extra under "selectedSports".
                if (selectedSports != null) {
                    intent.putExtra("selectedSports", selectedSports as Serializable?)
                }

                // "select_sport_with_result" is true exactly when a launcher is supplied, which
                // tells the picker whether the caller expects a result to come back.
                if(launcher != null){
                    intent.putExtra("select_sport_with_result", true)
                    launcher.launch(intent)
                } else {
                    intent.putExtra("select_sport_with_result", false)
                    context.startActivity(intent)
                }
            }
            fun loadOnStreetPage(context: Context) {
                val intent = Intent(context, BA0018AC::class.java)
                intent.putExtra("fragmentType", FragmentType.OS_ON_STREET)
                context.startActivity(intent)
            }

            fun loadSearchPage(context: Context,launcher: ActivityResultLauncher<Intent>?, searchType: OSSearchTargetType) {
                val intent = Intent(context, BA0018AC::class.java)
                intent.putExtra("fragmentType", FragmentType.OS_SEARCH)
                // The search type is passed as its value, not as the enum.
                intent.putExtra("os_search_type", searchType.value)

                // "return_team" is set to true only on the launcher path; on the plain path the
                // key is absent rather than false.
                if(launcher!=null) {
                    intent.putExtra("return_team", true)
                    launcher.launch(intent)
                } else{
                    context.startActivity(intent)
                }
            }

            fun loadTeamsPage(context: Context,launcher: ActivityResultLauncher<Intent>? = null) {
                val intent = Intent(context, BA0018AC::class.java)
                intent.putExtra("fragmentType", FragmentType.OS_PERSON_TEAMS)

                // Behaves like loadSearchPage: a launcher means "return_team" is set to true and a
                // result is expected; without one, the teams list just opens.
                if(launcher!=null) {
                    intent.putExtra("return_team", true)
                    launcher.launch(intent)
                } else{
                    context.startActivity(intent)
                }

            }

            fun loadMatchesPage(context: Context) {
                val intent = Intent(context, BA0018AC::class.java)
                // Opens the OS_PERSON_MATCHES screen with no extras, so nothing identifies the
                // person in the intent.
                intent.putExtra("fragmentType", FragmentType.OS_PERSON_MATCHES)
                context.startActivity(intent)
            }


            //details
            fun loadOSCupDetailPage(context: Context, cup: OSCupInfo?, cupId: Int = 0) {
                val intent = Intent(context, BA0018AC::class.java)
                intent.putExtra("fragmentType", FragmentType.OS_CUP_DETAILS)
                // The cup object is optional, but "cupId" is added on every call, so both keys can
                // be present and cupId stays 0 when only the object is given.
                if (cup != null) intent.putExtra("cup", cup)
                intent.putExtra("cupId", cupId)
                context.startActivity(intent)
            }

            fun loadOSTeamDetailPage(context: Context, team: OSTeamInfo?, teamId: Int = 0) {
                val intent = Intent(context, BA0018AC::class.java)
                intent.putExtra("fragmentType", FragmentType.OS_TEAM_DETAILS)
                // Works like the cup detail page: "team" is added only when non-null, while
                // "teamId" is always added.
                if (team != null) intent.putExtra("team", team)
                intent.putExtra("teamId", teamId)
                context.startActivity(intent)
            }

            fun loadOSMatchDetailPage(context: Context, match: OSMatchInfo?, matchId: Int = 0) {
                val intent = Intent(context, BA0018AC::class.java)
                intent.putExtra("fragmentType", FragmentType.OS_MATCH_DETAILS)
                // Unlike the cup and team detail pages, this one sends exactly one of "match" or
                // "matchId", never both.
                if (match != null) {
                    intent.putExtra("match", match)
                } else {
                    intent.putExtra("matchId", matchId)
                }
                context.startActivity(intent)
            }

            fun loadRequestViewerPage(context: Context, request: OSParticipantRequestInfo) {
                val intent = Intent(context, BA0018AC::class.java)
                intent.putExtra("fragmentType", FragmentType.OS_REQUEST_VIEWER)
                // The full OSParticipantRequestInfo object is passed under "participant_request";
                // no id-only path exists here.
                intent.putExtra("participant_request", request)
                context.startActivity(intent)
            }




            /**
             * Needs a non-null launcher, so the caller always gets a result back. The news target
             * is identified by the enum's value plus targetId.
             */
            fun loadOSAddNewsPage(context: Context,launcher: ActivityResultLauncher<Intent>,targetType: OSNewsTargetType,targetId:Int){
                val intent = Intent(context, BA0018AC::class.java)
                intent.putExtra("fragmentType", FragmentType.OS_ADD_NEWS)
                intent.putExtra("news_target_type", targetType.value)
                intent.putExtra("news_target_id", targetId)
                launcher.launch(intent)
            }

            fun loadOSEditNewsPage(context: Context,launcher: ActivityResultLauncher<Intent>,news : OSNewsInfo){
                val intent = Intent(context, BA0018AC::class.java)
                intent.putExtra("fragmentType", FragmentType.OS_EDIT_NEWS)
                // The existing OSNewsInfo is passed under "news_edit_tag" for editing, and its
                // result also comes back through the launcher.
                intent.putExtra("news_edit_tag", news)
                launcher.launch(intent)
            }



            fun loadQrCodeViewerPage(context: Context, qrData: String, title: String, subTitle: String) {
                val intent = Intent(context, BA0018AC::class.java)
                intent.putExtra("fragmentType", FragmentType.OS_QR_VIEWER)
                // The QR payload, title and subtitle are passed as three separate strings, and the
                // viewer receives them exactly as given.
                intent.putExtra("qr_code_viewer", qrData)
                intent.putExtra("qr_page_title", title)
                intent.putExtra("qr_page_sub_title", subTitle)
                context.startActivity(intent)
            }

            /**
             * participantRequestType defaults to -1 but comes before the required
             * participantRequestId, so a caller who skips the type must pass the id as a named
             * argument.
             */
            fun loadOSParticipantRequestsPage(context: Context,participantRequestType: Int = -1,participantRequestId : Int) {
                val intent = Intent(context, BA0018AC::class.java)
                intent.putExtra("fragmentType", FragmentType.OS_PARTICIPANT_REQUESTS)
                intent.putExtra("participant_request_type", participantRequestType)
                intent.putExtra("participant_request_id", participantRequestId)
                context.startActivity(intent)
            }


            fun loadSetResultPage(context: Context,osMatchInto: OSMatchInfo) {
                val intent = Intent(context, BA0018AC::class.java)
                intent.putExtra("fragmentType", FragmentType.OS_SET_RESULT)
                // Uses the same "match" key as loadOSMatchDetailPage, but here the match object is
                // required and no id fallback exists.
                intent.putExtra("match", osMatchInto)
                context.startActivity(intent)
            }


        }
    }

    class HL {
        companion object {

            fun loadCalorie(context: Context) {
                val intent = Intent(context, BA0018AC::class.java)
                // When Auth.physicalInfo is null, the intent opens the physical info updater
                // instead of the calorie screen. "is_for_update" false and the next-fragment extra
                // HL_CALORIE let the updater continue to the calorie screen afterwards. Once
                // physicalInfo is set, the calorie screen opens directly.
                if (Auth.physicalInfo == null) {
                    intent.putExtra("fragmentType", FragmentType.HL_PHYSICAL_INFO_UPDATER)
                    intent.putExtra("health_physical_info_updater_is_for_update", false)
                    intent.putExtra("health_physical_info_updater_next_fragment", FragmentType.HL_CALORIE)
                } else {
                    intent.putExtra("fragmentType", FragmentType.HL_CALORIE)
                }
                context.startActivity(intent)
            }


            fun loadFunRun(context: Context) {
                val intent = Intent(context, BA0018AC::class.java)
                // Uses the same gate as loadCalorie, but the updater is told to continue to
                // HL_FUN_RUN when the user has no physical info yet.
                if (Auth.physicalInfo == null) {
                    intent.putExtra("fragmentType", FragmentType.HL_PHYSICAL_INFO_UPDATER)
                    intent.putExtra("health_physical_info_updater_is_for_update", false)
                    intent.putExtra("health_physical_info_updater_next_fragment", FragmentType.HL_FUN_RUN)
                } else {
                    intent.putExtra("fragmentType", FragmentType.HL_FUN_RUN)
                }
                context.startActivity(intent)
            }

            fun loadFunRunTracker(context: Context,startType: FunRunStartType) {
                val intent = Intent(context, BA0018AC::class.java)
                intent.putExtra("fragmentType", FragmentType.HL_FUN_RUN_TRACKER)
                // The start type is passed as its value, so the tracker has to map that value back
                // to a FunRunStartType.
                intent.putExtra("funrun_start_type", startType.value)
                context.startActivity(intent)
            }

            fun loadFunRunTrackView(context : Context, trackId :Int = 0,trackInfo: FunRunTrackInfo? = null,locations: ArrayList<FunRunLocationInfo>? = null ){
                val intent = Intent(context, BA0018AC::class.java)
                intent.putExtra(
                    "fragmentType",
                    FragmentType.HL_FUN_RUN_TRACK_VIEWER
                )

                // A positive trackId selects the id path alone. Any other id, including the
                // default 0 or a negative number, sends trackInfo and locations instead, even when
                // they are null. Example: trackId 0 with a track and 120 locations puts both into
                // the intent, while trackId 5 ignores them.
                if (trackId > 0) {
                    intent.putExtra("funrun_viewer_track_id", trackId)
                } else {
                    intent.putExtra(
                        "funrun_viewer_track",
                        trackInfo
                    )
                    // The locations go in as a parcelable array list, so the viewer has to read
                    // them back with the matching parcelable-list getter under
                    // "funrun_viewer_locations".
                    intent.putParcelableArrayListExtra(
                        "funrun_viewer_locations",
                        locations
                    )
                }

                context.startActivity(intent)
            }


        }
    }
}
