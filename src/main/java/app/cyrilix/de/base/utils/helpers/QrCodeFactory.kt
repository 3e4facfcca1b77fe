/*
 * Builds and reads the text stored in the app's QR codes: a short type prefix followed by a
 * numeric id, such as "OSVM42" for match 42. The create functions write these strings. The check
 * functions and checkQrData read them back and open the matching detail page through
 * FragmentLoader. The check functions ignore letter case, while checkQrData matches the prefixes
 * exactly.
 */
package app.cyrilix.de.base.utils.helpers

import android.content.Context

import app.cyrilix.de.R
import app.cyrilix.de.base.activity.ActivityBase
import app.cyrilix.de.base.utils.FragmentLoader

class QrCodeFactory {

    companion object{

        /**
         * No prefix begins with another one, so a startsWith test cannot match the wrong key.
         */
        private const val KEY_OS_VIEW_MATCH = "OSVM"
        private const val KEY_OS_VIEW_PLAYER = "OSVP"
        private const val KEY_OS_VIEW_TEAM = "OSVT"
        private const val KEY_OS_VIEW_CUP = "OSVC"

        private const val KEY_OS_INVITE_TEAM_MEMBER = "OSITM"
        private const val KEY_OS_INVITE_MATCH_TEAM_PARTICIPANT = "OSIMTP"
        private const val KEY_OS_INVITE_MATCH_PLAYER_PARTICIPANT = "OSIMPP"


        fun createOSViewMatch (matchId: Int): String {
            return KEY_OS_VIEW_MATCH + matchId
        }

        fun createOSViewPlayer (playerId: Int): String {
            return KEY_OS_VIEW_PLAYER + playerId
        }

        fun createOSViewTeam (teamId: Int): String {
            return KEY_OS_VIEW_TEAM + teamId
        }

        fun createOSViewCup (cupId: Int): String {
            return KEY_OS_VIEW_CUP + cupId
        }

        /**
         * Joins two ids with a pipe. For example, team 12 and person 7 give "OSITM12|7".
         */
        fun createOSInviteTeamMember (teamId: Int, personId: Int): String {
            return KEY_OS_INVITE_TEAM_MEMBER + teamId + "|" + personId
        }

        fun createOSInviteMatchTeamParticipant (teamId: Int): String {
            return KEY_OS_INVITE_MATCH_TEAM_PARTICIPANT + teamId
        }

        fun createOSInviteMatchPlayerParticipant (personId: Int): String {
            return KEY_OS_INVITE_MATCH_PLAYER_PARTICIPANT + personId
        }

        /**
         * Opens a match page first, then a team page. Any other prefix leaves the screen unchanged
         * and shows no message.
         */
        fun scanQrCodeForTargetPage (context: Context, qrcode: String) {

            if (checkForOSMatchId(qrcode) != null)
            {
                FragmentLoader.OS.loadOSMatchDetailPage(context, null, checkForOSMatchId(qrcode)!!)
            }
            else if (checkForOSTeamId(qrcode) != null)
            {
                FragmentLoader.OS.loadOSTeamDetailPage(context, null, checkForOSTeamId(qrcode)!!)
            }
        }

        /**
         * Removes every occurrence of the prefix, ignoring case, and parses the rest as an
         * integer. For example, "osvm42" gives 42. A non-numeric remainder makes toInt throw
         * NumberFormatException instead of returning null.
         */
        fun checkForOSMatchId (qrcode: String) : Int? {

            return if (qrcode.startsWith(KEY_OS_VIEW_MATCH, true)) {
                qrcode.replace(KEY_OS_VIEW_MATCH, "", true).toInt()
            } else {
                null
            }
        }

        fun checkForOSTeamId (qrcode: String) : Int? {

            return if (qrcode.startsWith(KEY_OS_VIEW_TEAM, true)) {
                qrcode.replace(KEY_OS_VIEW_TEAM, "", true).toInt()
            } else {
                null
            }
        }

        fun checkForOSPlayerId (qrcode: String) : Int? {

            return if (qrcode.startsWith(KEY_OS_VIEW_PLAYER, true)) {
                qrcode.replace(KEY_OS_VIEW_PLAYER, "", true).toInt()
            } else {
                null
            }
        }


        /**
         * Handles view-team, view-match and view-cup codes. Everything else, including player and
         * invite codes, shows the not-recognized message, which needs the context to be an
         * ActivityBase. A null code does nothing.
         */
        fun checkQrData(context: Context, qrcode: String?) {

            qrcode?.let{

                when{

                    (it.startsWith(KEY_OS_VIEW_TEAM)) -> {

                        val teamId = it.replace(KEY_OS_VIEW_TEAM, "").toInt()
                        FragmentLoader.OS.loadOSTeamDetailPage(context, null, teamId)
                    }
                    (it.startsWith(KEY_OS_VIEW_MATCH)) -> {

                        val matchId = it.replace(KEY_OS_VIEW_MATCH, "").toInt()
                        FragmentLoader.OS.loadOSMatchDetailPage(context, null, matchId)
                    }
                    (it.startsWith(KEY_OS_VIEW_CUP)) -> {

                        val cupId = it.replace(KEY_OS_VIEW_CUP, "").toInt()
                        FragmentLoader.OS.loadOSCupDetailPage(context, null, cupId)
                    }
                    else -> {
                        (context as ActivityBase).showMessage(
                            context.getString(R.string.QrCodeNotRecognized))
                    }
                }
            }
        }
    }
}
