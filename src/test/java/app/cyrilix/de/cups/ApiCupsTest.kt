package app.cyrilix.de.cups

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView

import app.cyrilix.de.R
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.getAPIEventLineups
import app.cyrilix.de.base.network.services.getAPIEventStatics
import app.cyrilix.de.base.network.services.getAPIEventsByDate
import app.cyrilix.de.base.network.services.getAPISeasonsEvents
import app.cyrilix.de.base.utils.FragmentLoader
import app.cyrilix.de.cyrilix.MainActivity

import com.google.android.material.bottomnavigation.BottomNavigationView

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

import java.time.LocalDate
import java.time.ZoneOffset

/** The sports-data cups (C1-C10): today's events, an event, a team, a tournament season. */
class ApiCupsTest : CupsTestBase() {
    private val football = 2100001
    private val today get() = LocalDate.now(ZoneOffset.UTC)

    private fun events(day: LocalDate, sport: Int = football) =
        call { Services.Cups().getAPIEventsByDate(sport, day.toString(), it) }.getJSONArray("data").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }

    /** The hub's CUPS tile (calendar tab of MainActivity) opens today's events. */
    private fun todaysCups(email: String): Activity {
        signIn(email)
        val main = launch(MainActivity::class.java).get()
        main.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.calendar_nav
        tap(main, "CUPS")
        return next()
    }

    /** Taps the category [name] of today's list, which opens its tournaments and events. */
    private fun expand(a: Activity, name: String) {
        val list = a.findViewById<ExpandableListView>(R.id.cp0001_rv)
        see(a, name)
        var row = find(list) { it is TextView && it.text.toString() == name }!!
        while (row.parent !== list) row = row.parent as View
        val position = list.getPositionForView(row)
        list.performItemClick(row, position, list.getItemIdAtPosition(position))
        val group = ExpandableListView.getPackedPositionGroup(list.getExpandableListPosition(position))
        waitFor("$name open") { advance(20); list.isGroupExpanded(group) && list.expandableListAdapter.getChildrenCount(group) > 0 }
    }

    private fun eventPage(id: Int) = open { FragmentLoader.CP.loadCupsAPIEventPage(it, eventId = id) }

    private fun seasonPage(tournament: Int, name: String, days: Int): Activity {
        val season = JSONObject().put("id", tournament * 100000 + today.toEpochDay() / days).put("year", "This season")
        val unique = JSONObject().put("id", tournament).put("name", name).put("description", "About $name")
            .put("category", JSONObject().put("name", "England").put("country", JSONObject().put("name", "England"))
                .put("sport", JSONObject().put("name", "Football")))
        return open { FragmentLoader.CP.loadCupsAPICupPage(it, season, unique) }
    }

    /** C1: today's events of a sport by category; a category opens its tournaments and events; another sport its own. */
    @Test
    fun c1_todaysEventsBySportAndCategory() {
        val cups = todaysCups("c1.cups@example.org")
        val all = events(today)
        fun count(country: String) = all.count { it.getJSONObject("tournament").getJSONObject("category").getString("name") == country }
        see(cups, "Football", "England", "${count("England")}", "Spain", "${count("Spain")}")
        expand(cups, "England")
        val premier = all.filter { it.getJSONObject("tournament").getString("name") == "Premier Division" }
        see(cups, "Premier Division", "Second Division", premier[0].getJSONObject("homeTeam").getString("name"),
            premier[1].getJSONObject("awayTeam").getString("name"))

        // Robolectric's spinner would report this selection twice (once itself, once as Android does): only as Android does.
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
        cups.findViewById<Spinner>(R.id.spnSports).setSelection(1)
        System.clearProperty("robolectric.useRealSpinnerSelection")
        see(cups, "Basketball", "USA")
        expand(cups, "USA")
        see(cups, "National Basketball Conference", events(today, 2100002)[0].getJSONObject("homeTeam").getString("name"))
    }

    /** C2, C6, C7: an event from today's list; its home team's page, full name and facts. */
    @Test
    fun c2_c6_c7_eventOpensItsTeamWithFacts() {
        val cups = todaysCups("c2.cups@example.org")
        val event = events(today).first { it.getJSONObject("tournament").getString("name") == "Premier Division" }
        val home = event.getJSONObject("homeTeam")
        expand(cups, "England")
        tap(cups, home.getString("name"))
        val page = next()
        see(page, home.getString("name"), event.getJSONObject("awayTeam").getString("name"),
            "Football, Premier Division, Round ${event.getJSONObject("roundInfo").getInt("round")}", "Info", "Line-ups", "Statistics")

        tap(page, R.id.cp0002_share_btn)
        val poster = nextExtras()
        assertEquals(3, poster.getShort("poster_target_service_type").toInt())
        assertEquals("${event.getInt("id")}", poster.getString("poster_target_service_id"))

        tap(page, home.getString("name"))
        val team = next()
        see(team, home.getString("shortName"), home.getString("name"), "Country:", "Manager:", "Venue:", "Capacity:", "Current Tournament:",
            "Premier Division")
        tap(team, R.id.cp0003_team_iv_info)
        assertTrue(home.getString("name") in popup())
    }

    /** C4 and the home/away switch: the line-ups show the home side with both formations; the away segment shows the other side. */
    @Test
    fun c4_lineupsSwitchBetweenHomeAndAway() {
        signIn("c4.cups@example.org")
        val id = events(today.minusDays(1))[0].getInt("id")
        val lineups = call { Services.Cups().getAPIEventLineups(id, it) }.getJSONObject("data")
        fun players(side: String) = lineups.getJSONObject(side).getJSONArray("players").let { a -> (0 until 11).map { a.getJSONObject(it).getJSONObject("player").getString("name") } }
        val (home, away) = players("home") to players("away")
        val page = eventPage(id)
        fun listed() = shown(page).filter { it in home || it in away }.take(11)
        tab(page, 1)
        see(page, "formation", "4-4-2", home[0], home[10])
        assertEquals(home, listed())

        tap(page, R.id.mbtn_team_b)
        waitFor("the away side") { advance(20); listed() == away }
    }

    /** C5: an event's statistics, group by group. */
    @Test
    fun c5_eventStatistics() {
        signIn("c5.cups@example.org")
        val id = events(today.minusDays(1))[0].getInt("id")
        val all = call { Services.Cups().getAPIEventStatics(id, it) }.getJSONArray("data").getJSONObject(0)
        val possession = all.getJSONArray("groups").getJSONObject(0).getJSONArray("statisticsItems").getJSONObject(0)
        val page = eventPage(id)
        tab(page, 2)
        see(page, "Match overview", "Ball possession", possession.getString("home"), possession.getString("away"), "Shots", "Total shots")
    }

    /** C8: a tournament of today's list opens its season: name, country and sport, season, description. */
    @Test
    fun c8_tournamentSeasonHeader() {
        val cups = todaysCups("c8.cups@example.org")
        expand(cups, "England")
        tap(cups, "Premier Division")
        val season = next()
        val days = 28
        val start = LocalDate.ofEpochDay(today.toEpochDay() / days * days)
        see(season, "Premier Division", "England - Football", "$start - ${start.plusDays(days - 1L)}", "Standings", "Events")
        tap(season, R.id.cp0004_cup_iv_info)
        assertTrue("The top league of the country: every team meets every other, one round a day." in popup())
    }

    /** C9 and standings vs knock-out tree: a league season shows its table, a cup season its rounds. */
    @Test
    fun c9_leagueShowsTableCupShowsKnockOutTree() {
        signIn("c9.cups@example.org")
        val league = seasonPage(17, "Premier Division", 28)
        see(league, "Premier Division", "Northbridge Athletic", "Kingsford United", "Ashdale Rovers", "Westmoor City")
        assertFalse(shown(league).any { it.startsWith("#") })

        val cup = seasonPage(19, "Challenge Cup", 21)
        see(cup, "#Quarterfinals", "#Semifinals", "#Final")
    }

    /** C10 and paging: a season's events, ten a page, the next page at the end of the list; an event opens. */
    @Test
    @Config(qualifiers = "w360dp-h470dp")
    fun c10_seasonEventsPageAtTheEndAndOpen() {
        signIn("c10.cups@example.org")
        val first = call { Services.Cups().getAPISeasonsEvents(1700000 + (today.toEpochDay() / 28).toInt(), 17, 0, it) }
            .getJSONObject("data").getJSONArray("events")
        val page = seasonPage(17, "Premier Division", 28)
        tab(page, 1)
        val last = first.getJSONObject(9)
        see(page, last.getJSONObject("homeTeam").getString("name"), last.getJSONObject("awayTeam").getString("name"))
        val rv = list(page)
        assertEquals(10, rv.adapter!!.itemCount)
        rv.scrollBy(0, 100_000)
        waitFor("the second page") { advance(20); rv.adapter!!.itemCount == 20 }

        rv.scrollToPosition(0)
        settle(page)
        rv.getChildAt(0).performClick()
        see(next(), last.getJSONObject("homeTeam").getString("name"), "Football, Premier Division, Round ${last.getJSONObject("roundInfo").getInt("round")}")
    }

    /** Pull-to-refresh empties a list and shows its rows again: today's events (sports-data) and a curated cup's standings. */
    @Test
    fun pullToRefreshShowsTheRowsAgain() {
        val cups = todaysCups("pull.cups@example.org")
        expand(cups, "England")
        pull(cups)
        see(cups, "England", "Spain")
        val standings = open { FragmentLoader.CP.loadCupsCupPage(it, cupId = 302) }
        tab(standings, 1)
        see(standings, "Group A", "Stags")
        pull(standings)
        see(standings, "Group A", "Stags")
    }

    /** A team logo the feed does not have falls back to the team's initial letter; a logo it has is shown as sent. */
    @Test
    fun failedTeamLogoFallsBackToInitialLetter() {
        signIn("logo.cups@example.org")
        fun logo(teamId: Int, name: String): android.graphics.Bitmap {
            val page = open { FragmentLoader.CP.loadCupsAPITeamPage(it, teamId = teamId) }
            see(page, name)
            val view = page.findViewById<ImageView>(R.id.cp0003_team_logo)
            waitFor("a logo") { advance(20); view.drawable is BitmapDrawable }
            return (view.drawable as BitmapDrawable).bitmap
        }
        assertEquals(128, logo(204, "Puerto Azul").width)
        assertEquals(64, logo(201, "Costa Blanca CF").width)
    }
}
