/*
 * Checks the home page's join team button: it must start a BA0018AC showing OS0004FR, whose search
 * field filters teams by name. A tapped result must start BA0018AC again, with the team details
 * fragment type and the team in its extras.
 */
package app.cyrilix.de.onstreet

import android.view.View
import android.widget.EditText

import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.R
import app.cyrilix.de.base.activity.BA0018AC
import app.cyrilix.de.base.enums.FragmentType
import app.cyrilix.de.base.model.onstreet.OSTeamInfo
import app.cyrilix.de.onstreet.cup.OS0004FR

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** D10: nearby search (the home's "join team"). */
class OsNearbyTest : OsScreens() {
    /** D10: teams found by name, nearest first; a tap opens the team's page. */
    @Test
    fun joinTeamFindsNearbyTeamsAndOpensOne() {
        player("os.nearby@example.org")
        // Both names contain "havel"; the expected order below, Hawks then Herons, is the
        // nearest-first order these two positions must give.
        team("Havel Herons", lat = 52.60, lng = 13.20); team("Havel Hawks", lat = 52.53, lng = 13.41)
        val search = home().also { it.findViewById<View>(R.id.join_team_btn).performClick() }.let { next(BA0018AC::class.java) }
        assertTrue(page(search) is OS0004FR)
        search.findViewById<EditText>(R.id.search_et).setText("havel")
        val found = search.findViewById<RecyclerView>(R.id.nearby_teams_rv)
        // Each row text is cut before " havel", so only the team names are compared, in order.
        waitFor("two teams") { rowTexts(found, 2).map { it.substringBefore(" havel") } == listOf("Havel Hawks", "Havel Herons") }
        tap(found, "Havel Herons")
        val opened = nextIntent(BA0018AC::class.java)
        // The team page is not built here; the fragment type and the team are read from the intent
        // the tap started.
        assertEquals(FragmentType.OS_TEAM_DETAILS, opened.getSerializableExtra("fragmentType"))
        assertEquals("Havel Herons", (opened.getSerializableExtra("team") as? OSTeamInfo)?.fullName)
    }
}
