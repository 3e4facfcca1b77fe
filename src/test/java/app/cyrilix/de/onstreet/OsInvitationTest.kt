package app.cyrilix.de.onstreet

import android.app.AlertDialog
import android.widget.CheckBox

import app.cyrilix.de.R
import app.cyrilix.de.base.utils.FragmentLoader

import org.junit.Assert.assertEquals
import org.junit.Test

class OsInvitationTest : OsPageTest() {
    /** Two fresh players invite [email] to matches; returns the invited person's id and the two match ids. */
    private fun invited(email: String): Pair<Int, List<Int>> {
        val a = signInOs("a.$email", "Anna", "Inviter"); val b = signInOs("b.$email", "Ben", "Inviter")
        val me = signInOs(email)
        return me to listOf(newMatch(a, 1, a, me, 3, accepted = false), newMatch(b, 1, b, me, 5, accepted = false))
    }

    private fun status(match: Int) = os.requests.last { it.targetType == 3 && it.target == match }.status

    /** D30, D31: my invitations from the on-street menu; one opens with its inviter, date and sport. */
    @Test
    fun myInvitationsListAndOpenOne() {
        invited("invitee@example.org")
        val home = open { FragmentLoader.OS.loadOnStreetPage(it) }
        click(home, R.id.os0003_btn_menu)
        click(home, R.id.menu_participant_requests_btn)
        val list = startedPage().first
        see(list, "a.invitee invited you to play in a match", "b.invitee invited you to play in a match")
        tap(row(list, "a.invitee invited"))
        see(startedPage().first, "Anna Inviter invited you to play in a match.", "Tennis")
    }

    /** D31 rules: accepting needs the terms; accepting and rejecting each store their own answer and close the page. */
    @Test
    fun acceptNeedsTermsAndRejectStoresRejected() {
        val (_, matches) = invited("answerer@example.org")
        val list = open { FragmentLoader.OS.loadOSParticipantRequestsPage(it, -1, 0) }
        see(list, "a.answerer invited you")
        tap(row(list, "a.answerer invited"))
        var invite = startedPage().first
        see(invite, "Tennis")
        click(invite, R.id.accept_btn)
        answerDialog(AlertDialog.BUTTON_POSITIVE)
        see(invite, "Please accept the terms first.")
        assertEquals(1, status(matches[0]))
        invite.findViewById<CheckBox>(R.id.terms_checkbox).isChecked = true
        click(invite, R.id.accept_btn)
        answerDialog(AlertDialog.BUTTON_POSITIVE)
        waitFor("accepted") { advance(20); invite.isFinishing }
        assertEquals(3, status(matches[0]))

        tap(row(list, "b.answerer invited"))
        invite = startedPage().first
        see(invite, "Tennis")
        click(invite, R.id.reject_btn)
        answerDialog(AlertDialog.BUTTON_POSITIVE)
        waitFor("rejected") { advance(20); invite.isFinishing }
        assertEquals(listOf(3, 4), matches.map { status(it) })
    }
}
