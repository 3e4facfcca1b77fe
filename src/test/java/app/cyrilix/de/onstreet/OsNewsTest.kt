/*
 * Tests news on the on-street home and team pages against the backend store. Follows and teams are
 * made with the app's own service calls, and pages are opened through FragmentLoader or built from
 * the last started intent. The news editor runs as its own started activity. Its result is handed
 * back to the team page with returnResult before the new text is expected there. Each change is
 * then checked both on screen and in os.news.
 */
package app.cyrilix.de.onstreet

import android.view.View

import app.cyrilix.de.R
import app.cyrilix.de.base.activity.BA0018AC
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.follow
import app.cyrilix.de.base.utils.FragmentLoader

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class OsNewsTest : OsPageTest() {
    /** D5: the on-street home's news tab shows the news of what I follow. */
    @Test
    fun homeNewsShowsWhatIFollow() {
        signInOs("news.reader@example.org")
        // Target type 2 is used with a team and 3 with a cup, so the home feed has to show news
        // from both kinds of follow.
        call { Services.OnStreet().follow(2, teamId("tempelhof_rovers"), it) }
        call { Services.OnStreet().follow(3, cupId("Berlin Street Football Cup"), it) }
        val home = open { FragmentLoader.OS.loadOnStreetPage(it) }
        see(home, "Great win against Mitte United, thanks for coming!", "Kreuzberg Kickers lead the table after three games.")
    }

    /** The team page's menu, Add news: [text] is posted and the editor's result handed back to [page]. */
    private fun addNews(page: BA0018AC, text: String) {
        click(page, R.id.os0007_btn_menu)
        click(page, R.id.menu_add_news_btn)
        // The editor is the activity the menu click started; its intent is kept so the result can
        // be routed back to the team page.
        val (editor, intent) = startedPage()
        type(editor, R.id.news_desc_et, text)
        click(editor, R.id.os0023_post_btn)
        // Waiting for isFinishing makes sure the post has completed before the editor's result
        // code and data are read.
        waitFor("the page to close") { editor.isFinishing }
        returnResult(editor, page, intent)
    }

    /** D27: the team's creator adds a news item, edits it and deletes it. */
    @Test
    fun creatorAddsEditsAndDeletesNews() {
        signInOs("news.owner@example.org")
        val team = newTeam("News Owners")
        val page = open { FragmentLoader.OS.loadOSTeamDetailPage(it, null, team) }
        see(page, "News Owners")
        // Runs 500 ms of the clock so the page's loads finish before its menu is used.
        advance(500)
        addNews(page, "First training on Monday")
        see(page, "First training on Monday")

        // Tapping the news row opens that item's menu sheet; edit starts the editor with the
        // current text filled in.
        tap(row(page, "First training on Monday"))
        click(page, R.id.menu_edit_btn)
        val (editor, intent) = startedPage()
        see(editor, "First training on Monday")
        type(editor, R.id.news_desc_et, "First training moved to Tuesday")
        click(editor, R.id.os0023_post_btn)
        waitFor("the page to close") { editor.isFinishing }
        returnResult(editor, page, intent)
        see(page, "First training moved to Tuesday")
        // Only one news item is left for the team (target type 2), so editing replaced the text
        // rather than adding a second item.
        assertEquals(listOf("First training moved to Tuesday"), os.news.filter { it.targetType == 2 && it.target == team }.map { it.text })

        tap(row(page, "First training moved to Tuesday"))
        click(page, R.id.menu_delete_btn)
        // The item must leave both the store and every text on screen; each round advances the
        // clock so the page can reload.
        waitFor("the news to go") { advance(20); os.news.none { it.target == team && it.targetType == 2 } && shown(page).none { it.contains("Tuesday") } }
    }

    /** D27 after a match page: team page, Matches tab, a match, Back; the team's Add news posts through its own news list. */
    @Test
    fun newsIsAddedAfterAMatchPage() {
        val me = signInOs("news.after.match@example.org")
        val team = newTeam("Match Visitors")
        newMatch(me, 2, team, newTeam("Match Hosts"), 3)
        // build reads the last started intent, so each call must follow the FragmentLoader call or
        // row tap that started its page.
        fun build() = Robolectric.buildActivity(BA0018AC::class.java, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity).setup()
        FragmentLoader.OS.loadOSTeamDetailPage(ctx, null, team)
        val teamPage = build()
        val page = teamPage.get()
        tab(page, "Matches")
        see(page, "Match Hosts")
        tap(row(page, "Match Hosts"))
        // The team page is paused and stopped, as when another activity covers it. It is restarted
        // and resumed after the match page is destroyed, so Add news runs on a page that came
        // back.
        teamPage.pause().stop()
        val matchPage = build()
        see(matchPage.get(), "Match Visitors", "Match Hosts")
        matchPage.pause().stop().destroy()
        teamPage.restart().resume()
        // After the return, the News tab is selected again to show the post in the team's own news
        // list.
        addNews(page, "Back from the match")
        tab(page, "News")
        see(page, "Back from the match")
    }

    /** D27 rule: someone else gets no "add news" (but "report") and no menu on a news item. */
    @Test
    fun othersCanNeitherAddNorChangeNews() {
        signInOs("news.guest@example.org")
        val page = open { FragmentLoader.OS.loadOSTeamDetailPage(it, null, teamId("kreuzberg_kickers")) }
        see(page, "Training moves to Thursday")
        click(page, R.id.os0007_btn_menu)
        // A visitor's menu hides Add news but shows Report; cancel closes the menu before the news
        // row is tapped.
        assertFalse(page.findViewById<View>(R.id.menu_add_news_btn).isShown)
        assertTrue(page.findViewById<View>(R.id.menu_report_btn).isShown)
        click(page, R.id.menu_cancel_btn)
        tap(row(page, "Training moves to Thursday")); advance(500)
        // After 500 ms, no sheet with a delete row may be on screen for someone else's news.
        assertFalse(sheetUp(page))
    }
}
