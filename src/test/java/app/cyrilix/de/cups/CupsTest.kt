package app.cyrilix.de.cups

import android.app.Activity
import android.content.Intent
import android.view.View

import app.cyrilix.de.R
import app.cyrilix.de.base.activity.BA0018AC
import app.cyrilix.de.base.enums.FragmentType
import app.cyrilix.de.base.utils.FragmentLoader
import app.cyrilix.de.cups.sp0026.SP0026MansFR

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

import java.time.LocalDate
import java.time.ZoneOffset

/** The curated cups (C11-C29): the list, a match, a cup, a team, a stadium. */
class CupsTest : CupsTestBase() {
    private fun match(matchId: Int, cupId: Int = 302) = open { FragmentLoader.CP.loadCupsMatchPage(it, matchId = matchId, cupId = cupId) }
    private fun cup(cupId: Int) = open { FragmentLoader.CP.loadCupsCupPage(it, cupId = cupId) }
    private fun team(teamId: Int) = open { FragmentLoader.CP.loadCupsTeamPage(it, teamId = teamId) }
    private fun day(offset: Long) = "${LocalDate.now(ZoneOffset.UTC).plusDays(offset)}"

    /** C11 (opened directly: nothing in the app writes CUPS_FRAGMENT): active and last year's cups with their matches; a cup, its "more" row and a match open. */
    @Test
    fun c11_cupsListOpensCupMatchesAndMatch() {
        signIn("c11.cups@example.org")
        val list = open { it.startActivity(Intent(it, BA0018AC::class.java).putExtra("fragmentType", FragmentType.CUPS_FRAGMENT)) }
        see(list, "Riverside Cup 2026-27", "Riverside Cup 2025-26", "Riverside Rovers", "1 - 0", "Oakfield Owls", "More")
        tap(list, "Riverside Cup 2025-26")
        see(next(), "Riverside Cup", day(-352) + " - " + day(-345))
        tap(list, "1 - 0")
        see(next(), "Riverside Rovers", "1 - 0", "Oakfield Owls")
        tap(list, "More")
        val matches = next()
        see(matches, "Millbrook Miners", "0 - 2", "Fairhaven Foxes")
    }

    /** C12: a match (as a post's service button opens it): teams, score, the cup and both teams open; share as a poster. */
    @Test
    fun c12_matchHeaderOpensCupTeamsAndPoster() {
        signIn("c12.cups@example.org")
        val page = match(5201)
        see(page, "Riverside Rovers", "3 - 1", "Stonegate Stags", "Info", "Line-ups", "Events", "Gallery", "Matches")
        tap(page, R.id.sp0025_cuplogo)
        see(next(), "Riverside Cup", "Netherlands")
        tap(page, "Riverside Rovers")
        see(next(), "Rovers", "Riverside Rovers")
        tap(page, "Stonegate Stags")
        see(next(), "Stags", "Stonegate Stags")
        tap(page, R.id.sp0025_share_btn)
        val poster = nextExtras()
        assertEquals(2, poster.getShort("poster_target_service_type").toInt())
        assertEquals("302:5201", poster.getString("poster_target_service_id"))
    }

    /** C13, C27: match details (cup, date, both teams' statistics, stadium); the stadium opens. */
    @Test
    fun c13_c27_matchDetailsOpenTheStadium() {
        signIn("c13.cups@example.org")
        val page = match(5201)
        see(page, "Riverside Cup 2026-27", "5201", "${day(-6)} 17:00", "Possession", "57%", "43%", "Total shots", "Pass accuracy", "Riverside Arena")
        tap(page, "Riverside Arena")
        see(next(), "Riverside Arena", "Info", "Matches")
    }

    /** C14: line-ups of team A, then team B; a player's photo opens over the list and closes on a tap. */
    @Test
    fun c14_lineupsOfEitherTeamAndPlayerPhoto() {
        signIn("c14.cups@example.org")
        val page = match(5201)
        tab(page, 1)
        see(page, "Lineups", "Tom Fielding", "Ben Carter", "Substitutions", "Joe Marsh")
        tap(page, R.id.mbtn_team_b)
        see(page, "Will Nash", "Tim Wade", "Seth Cross")
        assertFalse("Tom Fielding" in shown(page))
        tap(page, "Tim Wade")
        settle(page)
        assertTrue(page.findViewById<View>(R.id.big_avatar_lyt).isShown)
        tap(page, R.id.big_avatar_lyt)
        settle(page)
        assertFalse(page.findViewById<View>(R.id.big_avatar_lyt).isShown)
    }

    /** C15: a match's events, all or one team's; an event shows the player's photo. */
    @Test
    fun c15_matchEventsFilteredByTeam() {
        signIn("c15.cups@example.org")
        val page = match(5201)
        tab(page, 2)
        see(page, "Ben Carter", "Tim Wade", "Max Hale", "Gus Ford")
        tap(page, R.id.rbtn_team_b)
        see(page, "Tim Wade", "Gus Ford")
        assertFalse("Ben Carter" in settle(page))
        tap(page, R.id.rbtn_team_a)
        see(page, "Ben Carter", "Max Hale")
        assertFalse("Tim Wade" in settle(page))
        tap(page, "Max Hale")
        settle(page)
        assertTrue(page.findViewById<View>(R.id.big_avatar_lyt).isShown)
    }

    /** C16: a match's photos; a match without photos shows the empty layout. */
    @Test
    fun c16_matchGallery() {
        signIn("c16.cups@example.org")
        val page = match(5201)
        tab(page, 3)
        settle(page)
        waitFor("two photos") { advance(20); list(page, R.id.gallery_rv).childCount == 2 }
        assertFalse(page.findViewById<View>(R.id.empty_list_lyt).isShown)
        // The system rebuilds the page (the screen turned): the match and its photos show again.
        val turned = Robolectric.buildActivity(BA0018AC::class.java, page.intent).setup()
        see(turned.get(), "Riverside Rovers", "3 - 1", "Stonegate Stags")
        tab(turned.get(), 3); settle(turned.get(), 1500)
        turned.recreate()
        see(turned.get(), "Riverside Rovers", "3 - 1", "Stonegate Stags")
        tab(turned.get(), 3)
        waitFor("two photos after the rebuild") { settle(turned.get(), 20); list(turned.get(), R.id.gallery_rv).childCount == 2 }
        val empty = match(5202)
        tab(empty, 3)
        waitFor("the empty layout") { advance(20); empty.findViewById<View>(R.id.empty_list_lyt).isShown }
    }

    /** C17: the matches between the two teams; one opens. */
    @Test
    fun c17_headToHeadMatchesOpen() {
        signIn("c17.cups@example.org")
        val page = match(5205)
        tab(page, 4)
        see(page, "Riverside Rovers", "1 - 0", "Oakfield Owls", "1 - 1")
        tap(page, "1 - 1")
        see(next(), "Riverside Rovers", "1 - 1", "Oakfield Owls")
    }

    /** C18: a cup's header (title without year, host, dates), its description, and the winner's celebration. */
    @Test
    fun c18_cupHeaderDescriptionAndWinner() {
        signIn("c18.cups@example.org")
        val page = cup(301)
        see(page, "Riverside Cup", "Netherlands", day(-352) + " - " + day(-345), "Info", "Standings", "Matches", "Teams")
        see(page, "*** WINNER ***", "Rovers")
        tap(page, R.id.sp0038_cup_iv_info)
        assertTrue("Four teams, one group, the best two meet in the final. Two halves of 25 minutes." in popup())

        val current = cup(302)
        see(current, "Riverside Cup", day(-6) + " - " + day(3))
        assertFalse(current.findViewById<View>(R.id.winnerView).isShown)
    }

    /** C19: a cup's totals. */
    @Test
    fun c19_cupTotals() {
        signIn("c19.cups@example.org")
        see(cup(302), "Teams", "6", "Matches", "8", "Played", "Goals", "16", "Yellow cards", "3", "Red cards", "1")
    }

    /** C20: group tables, then knock-out rounds; a team and a match open. */
    @Test
    fun c20_groupTablesAndKnockOutRoundsOpen() {
        signIn("c20.cups@example.org")
        val page = cup(302)
        tab(page, 1)
        see(page, "Group A", "Rovers", "Owls", "Stags", "Group B", "Miners", "Herons", "Foxes", "Third place", "Final", "Oakfield Owls", "Fairhaven Foxes")
        tap(page, "Stags")
        see(next(), "Stags", "Stonegate Stags")
        tap(page, "Harbourside Herons")
        see(next(), "Oakfield Owls", "Harbourside Herons", "${day(2)}\n17:00")
    }

    /** C21: a cup's matches; one opens. */
    @Test
    fun c21_cupMatchesOpen() {
        signIn("c21.cups@example.org")
        val page = cup(302)
        tab(page, 2)
        see(page, "3 - 1", "0 - 2", "2 - 2", "1 - 0")
        tap(page, "0 - 2")
        see(next(), "Millbrook Miners", "0 - 2", "Fairhaven Foxes")
    }

    /** C22: a cup's teams; one opens. */
    @Test
    fun c22_cupTeamsOpen() {
        signIn("c22.cups@example.org")
        val page = cup(302)
        tab(page, 3)
        see(page, "Rovers", "Owls", "Stags", "Miners", "Herons", "Foxes")
        tap(page, "Herons")
        see(next(), "Herons", "Harbourside Herons")
    }

    /** C23, C24: a team's header and description; its cups and totals. */
    @Test
    fun c23_c24_teamHeaderCupsAndTotals() {
        signIn("c23.cups@example.org")
        val page = team(1101)
        see(page, "Rovers", "Riverside Rovers", "Riverside Cup 2026-27", "Riverside Cup 2025-26", "Cups", "2", "Titles", "1", "Wins", "5")
        tap(page, R.id.sp0026_team_iv_info)
        assertTrue("The home side, founded by dock workers." in popup())
    }

    /** C25: a team's matches, newest first; one opens. */
    @Test
    fun c25_teamMatchesOpen() {
        signIn("c25.cups@example.org")
        val page = team(1103)
        tab(page, 1)
        val rows = see(page, "Oakfield Owls", "Harbourside Herons", "1 - 0", "2 - 2")
        assertTrue(rows.indexOf("1 - 0") < rows.indexOf("2 - 2"))
        tap(page, "2 - 2")
        see(next(), "Oakfield Owls", "2 - 2", "Stonegate Stags")
    }

    /** C26: a team's current players. */
    @Test
    fun c26_teamPlayers() {
        signIn("c26.cups@example.org")
        val page = team(1101)
        tab(page, 2)
        see(page, "Tom Fielding", "Goalkeeper", "Sam Porter", "Defender", "Joe Marsh")
        // The end of the list asks for the next page: no one is listed twice.
        settle(page)
        val rows = list(page).adapter!!.itemCount
        fragmentOf(page, SP0026MansFR::class.java).scrollEnd()
        settle(page, 1000)
        assertEquals(rows, list(page).adapter!!.itemCount)
    }

    /** C28, C29: a stadium's place on the map; the matches played there, one opens. */
    @Test
    fun c28_c29_stadiumMapAndMatches() {
        signIn("c28.cups@example.org")
        val page = open { FragmentLoader.CP.loadCupsStadiumPage(it, stadiumId = 71) }
        see(page, "Riverside Arena", "Riverside", "Netherlands")
        var map: GoogleMap? = null
        page.findViewById<MapView>(R.id.mapView).getMapAsync { map = it }
        waitFor("the map") { map != null }
        settle(page)
        assertEquals(52.3702, map!!.cameraPosition.target.latitude, 1e-6)
        assertEquals(4.8952, map!!.cameraPosition.target.longitude, 1e-6)
        assertEquals(14f, map!!.cameraPosition.zoom)
        val markers = GoogleMap::class.java.getDeclaredField("markers").apply { isAccessible = true }.get(map) as List<*>
        assertEquals(1, markers.size)

        tab(page, 1)
        see(page, "Riverside Rovers", "3 - 1", "Stonegate Stags", "Oakfield Owls", "2 - 2")
        tap(page, "2 - 2")
        see(next(), "Oakfield Owls", "2 - 2", "Stonegate Stags")
    }
}
