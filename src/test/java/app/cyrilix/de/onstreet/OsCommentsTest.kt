/*
 * Tests on-street comments through the OsPageTest base. A match comment is posted and deleted
 * through the page, and the rules for who may delete team comments are checked. Each step is
 * verified both on screen and in the backend's os.comments. Deleting means tapping a comment's row
 * and then the delete button of the sheet it raises; sheetUp reports whether that sheet appeared.
 */
package app.cyrilix.de.onstreet

import app.cyrilix.de.R
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.addComment
import app.cyrilix.de.base.utils.FragmentLoader

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class OsCommentsTest : OsPageTest() {
    /** D28, D29: a comment posted on a match shows at once and its author can delete it right away. */
    @Test
    fun postAndDeleteAMatchComment() {
        val me = signInOs("commenter@example.org", "Cora", "Commenter")
        val match = newMatch(me, 1, me, backend.store.personByUsername("mira.schulz@example.org")!!.id, -1)
        val page = open { FragmentLoader.OS.loadOSMatchDetailPage(it, null, match) }
        see(page, "(0)")
        tab(page, "Comments")
        see(page, "Post")
        // The comment is typed and posted through the page's own field and button, not a service
        // call.
        type(page, R.id.comment_et, "Great rally in the second set")
        click(page, R.id.comment_post_btn)
        see(page, "Your comment was posted.", "Great rally in the second set")
        // Posting must reach the backend with author, target and text intact, not only show on
        // screen.
        assertTrue(os.comments.any { it.by == me && it.target == match && it.text == "Great rally in the second set" })
        tap(row(page, "Great rally in the second set"))
        click(page, R.id.menu_delete_btn)
        // Each poll advances the clock; both the backend record and the on-screen row must be
        // gone.
        waitFor("the comment to go") { advance(20); os.comments.none { it.by == me } && shown(page).none { it.contains("Great rally") } }
    }

    /** D29 rule: a comment can be deleted by its author or by the team's admin, by no one else. */
    @Test
    fun ownCommentsOrAnyAsAdmin() {
        val owner = signInOs("comment.admin@example.org")
        val team = newTeam("Comment Admins")
        // Team comments use target type 2, the same value the final filter selects on.
        call { Services.OnStreet().addComment(2, team, "Welcome to the team page", it) }
        val guest = signInOs("comment.guest@example.org")
        call { Services.OnStreet().addComment(2, team, "Can I join on Fridays?", it) }
        call { Services.OnStreet().addComment(2, team, "Also on Sundays?", it) }

        // The guest is the signed-in user here, because the last signInOs was the guest's.
        var page = open { FragmentLoader.OS.loadOSTeamDetailPage(it, null, team) }
        tab(page, "Comments")
        see(page, "Welcome to the team page", "Can I join on Fridays?")
        tap(row(page, "Welcome to the team page")); advance(500)
        // The guest's tap on the owner's comment raises no sheet, so no delete is offered.
        assertEquals(false, sheetUp(page))
        tap(row(page, "Can I join on Fridays?")); advance(500)
        assertEquals(true, sheetUp(page))
        click(page, R.id.menu_delete_btn)
        waitFor("own comment deleted") { os.comments.none { it.target == team && it.text.startsWith("Can I join") } }

        // Switching back to the owner, who created the team and so is its admin.
        signInOs("comment.admin@example.org")
        page = open { FragmentLoader.OS.loadOSTeamDetailPage(it, null, team) }
        tab(page, "Comments")
        see(page, "Also on Sundays?")
        tap(row(page, "Also on Sundays?"))
        click(page, R.id.menu_delete_btn)
        // The owner can delete a comment written by someone else.
        waitFor("the guest's comment deleted by the admin") { os.comments.none { it.target == team && it.by == guest } }
        // Of the three comments, only the owner's welcome remains: the guest deleted one and the
        // owner the other.
        assertEquals(listOf(owner), os.comments.filter { it.target == team && it.targetType == 2 }.map { it.by })
    }
}
