/*
 * Shared compile-time constants: negative list view-type ids, string keys under which values are
 * put into and read back from bundles or intents, integer request codes, service action names, and
 * settings for location tracking, map drawing and a timer. Code matches the string value, not the
 * constant name. Renaming a constant is therefore harmless, but changing its string breaks any
 * reader that still uses the old text.
 */
package app.cyrilix.de.base.utils

import android.graphics.Color

/**
 * The four view types are distinct negative numbers, -1 down to -4, so a new view type needs a
 * value none of these already uses.
 */
const val PROGRESS_VIEW_TYPE: Int = -1
const val EMPTY_VIEW_TYPE: Int = -2
const val NORMAL_VIEW_TYPE: Int = -3
const val MAP_VIEW_TYPE: Int = -4

/**
 * These keys pass data between screens, and the sender and the receiver must use the same
 * constant. Two keys with the same string would overwrite each other in one bundle.
 */
const val CUP_TAG: String = "cup"
const val MATCH_TAG: String = "match"
const val PARTICIPANT_TAG: String = "participant"
const val FUNRUN_VIEWER_TRACK: String = "funrun_viewer_track"
const val FUNRUN_VIEWER_LOCATIONS: String = "funrun_viewer_locations"
const val FUNRUN_VIEWER_TRACK_ID: String = "funrun_viewer_track_id"
const val WEB_URL_TAG: String = "WEB_URL_TAG"
const val QR_CODE_VIEWER_TAG: String = "qr_code_viewer"
const val PASS_TEAM_TAG: String = "team_participant_id"
const val RETURN_TEAM_TAG: String = "return_team"

const val BARCODE_SCAN_RESULT: String = "barcode_scanning_result"

const val TEAM_TAG: String = "team"
const val PARTICIPANT_REQUEST_TAG: String = "participant_request"

const val TARGET_PERSON_ID: String = "TARGET_PERSON_ID"
const val COMMENT_TARGET_ID: String = "comment_target_id"

const val ACTIVITY_ID: String = "ACTIVITY_ID"
const val HASHTAG_ID: String = "HASHTAG_ID"

const val PARTICIPANT_REQUEST_TYPE_TAG: String = "participant_request_type"
const val PARTICIPANT_REQUEST_ID_TAG: String = "participant_request_id"
const val NEWS_TARGET_ID_TAG: String = "news_target_id"
const val NEWS_TARGET_TYPE_TAG: String = "news_target_type"
const val NEWS_EDIT_TAG: String = "news_edit_tag"
const val MATCH_ID_TAG: String = "matchId"
const val CUP_ID_TAG: String = "cupId"
const val TEAM_ID_TAG: String = "teamId"
const val SPORT_SINGLE_PICK: String = "single_sport_picker"
const val SELECT_SPORT_WITH_ACTIVITY_RESULT: String = "select_sport_with_result"

const val HEALTH_PHYSICAL_INFO_UPDATER_IS_FOR_UPDATE: String = "health_physical_info_updater_is_for_update"
const val HEALTH_PHYSICAL_INFO_UPDATER_NEXT_FRAGMENT: String = "health_physical_info_updater_next_fragment"
const val SEND_POST_TARGET_SERVICE_ID: String = "send_post_target_service_id"
const val SEND_POST_TARGET_SERVICE_TYPE: String = "send_post_target_service_type"

const val EDIT_PROFILE_PERSON_INFO: String = "edit_profile_person_info"

const val POSTER_TARGET_SERVICE_ID: String = "poster_target_service_id"
const val POSTER_TARGET_SERVICE_TYPE: String = "poster_target_service_type"
const val POSTER_TARGET_IMAGE: String = "poster_target_image"
const val SEND_POST_TARGET_CAPTION: String = "send_post_target_caption"
const val SEND_POST_TARGET_IMAGE: String = "send_post_target_image"

/**
 * Request codes 109 and 110 tell the two location permission requests apart when results come
 * back. Each must stay different from the other request codes here, 1001 to 1004.
 */
const val REQUEST_CODE_LOCATION_PERMISSION: Int = 109
const val REQUEST_CODE_FULL_LOCATION_PERMISSION: Int = 110

const val CYRILIX_SPORT_DATA: String = "CYRILIX_SPORT_DATA"

const val CUPS_CUP_DATA: String = "CUPS_CUP_DATA"
const val CUPS_CUP_ID: String = "CUPS_CUP_ID"
const val CUPS_TEAM_DATA: String = "CUPS_TEAM_DATA"
const val CUPS_TEAM_ID: String = "CUPS_TEAM_ID"
const val CUPS_MATCH_DATA: String = "CUPS_MATCH_DATA"
const val CUPS_MATCH_ID: String = "CUPS_MATCH_ID"
const val CUPS_STADIUM_DATA: String = "CUPS_STADIUM_DATA"
const val CUPS_STADIUM_ID: String = "CUPS_STADIUM_ID"
const val CUPS_API_SEASONS: String = "CUPS_API_SEASONS"
const val CUPS_API_UNIQUE_TOURNAMENT: String = "CUPS_API_UNIQUE_TOURNAMENT"

const val NOTIFICATION_CHANNEL_ID = "tracking_channel"
const val NOTIFICATION_CHANNEL_NAME = "Tracking"
const val NOTIFICATION_ID = 1

/**
 * These intent action strings equal their constant names and tell start or resume, stop and pause
 * apart.
 */
const val ACTION_START_OR_RESUME_SERVICE = "ACTION_START_OR_RESUME_SERVICE"
const val ACTION_STOP_SERVICE = "ACTION_STOP_SERVICE"
const val ACTION_PAUSE_SERVICE = "ACTION_PAUSE_SERVICE"

/**
 * These location intervals are paired, and the fastest one, 2000, stays below the regular one,
 * 5000.
 */
const val LOCATION_UPDATE_INTERVAL = 5000L
const val FASTEST_LOCATION_INTERVAL = 2000L

/**
 * Color.RED is a Java static final int, so it is a compile-time constant and may back a const val.
 */
const val POLYLINE_COLOR = Color.RED
const val POLYLINE_WIDTH = 16f

const val MAP_ZOOM = 15f

/**
 * At 50 per tick, a span of 1000 holds 20 timer updates.
 */
const val TIMER_UPDATE_INTERVAL = 50L

const val REQUEST_CHECK_LOCATION_SETTINGS : Int = 1001

const val SELECTED_TAB_INDEX : String = "SELECTED_TAB_INDEX"

const val ACTION_SHOW_TRACKING_FRAGMENT = "ACTION_SHOW_TRACKING_FRAGMENT"

const val QR_PAGE_TITLE : String = "qr_page_title"
const val QR_PAGE_SUB_TITLE : String = "qr_page_sub_title"

const val UPDATE_PROFILE : String = "update_profile"
const val DELETE_ACCOUNT_TYPE : String = "delete_account_type"

const val MIN_USERNAME_LENGTH : Int = 3

/**
 * Picker ids 0, 1 and 2 run consecutively from zero, one each for year, month and day.
 */
const val YEAR_PICKER : Int = 0

const val MONTH_PICKER : Int = 1

const val DAY_PICKER : Int = 2

const val OPEN_EDIT_PROFILE_ACTIVITY_KEY: Int = 1002

const val REQUEST_OPEN_GALLERY_KEY: Int = 1003

const val REQUEST_OPEN_LOCATION_KEY: Int = 1004

const val FRAGMENT_TYPE: String = "fragmentType"

const val FRIEND_REQUEST_PAGE: String = "friend_request_page"

const val OS_SEARCH_TYPE: String = "os_search_type"

const val FUNRUN_START_TYPE: String = "funrun_start_type"

const val LIST_TYPE: String = "listType"
