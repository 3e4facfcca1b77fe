/*
 * Runs the calorie screens against the test backend and checks both what they show and what they
 * store. E1 starts with no physical info and fills the form. The other tests build a fixed diary
 * through diary() and then work its tabs and sheets by view id. Answers arrive asynchronously, so
 * each check polls with waitFor or assertSoon before asserting. Records are read back from
 * backend.store.calorie and filtered by the signed-in person.
 */
package app.cyrilix.de.health

import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.viewpager2.widget.ViewPager2

import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.R
import app.cyrilix.de.authentication.Auth
import app.cyrilix.de.base.activity.BA0018AC
import app.cyrilix.de.health.calorie.CLR0003FR
import app.cyrilix.de.health.calorie.CLR0004FR
import app.cyrilix.de.health.calorie.clr0005.CLR0005DashboardFR

import com.google.android.material.tabs.TabLayout

import backend.calorie

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

/** E1-E8: the physical-info form and the calorie diary, reached from the hub's CALORIE tile. */
class CalorieTest : HealthTest() {
    /** E1: no physical info yet: welcome, the form, submit, thanks, then the diary. */
    @Test
    fun e1FirstUseAsksForThePhysicalInfoThenOpensTheDiary() {
        val id = signIn("e1.form@health.test")
        val form = openTile("CALORIE")
        assertTrue(form.view<View>(R.id.clr0001_tv_welcome).isShown)
        // Lets the welcome screen's delay and animation run before Next is tapped; tapping earlier
        // may find the form not yet shown.
        advance(1500)
        form.view<View>(R.id.clr0001_btnNext).performClick(); advance(500)
        assertTrue(!form.view<View>(R.id.rl_welcome).isShown)

        pick(form.view(R.id.height_picker), "182")
        pick(form.view(R.id.weight_picker), "70")
        // Picks a bulk segment and an activity rate by their child position. The test checks the
        // stored values below, not the positions.
        form.view<ViewGroup>(R.id.clr0001_bulkSegment).getChildAt(2).performClick()
        unfold(form.view(R.id.activity_rate_selector_list)).getChildAt(3).performClick()
        form.view<View>(R.id.clr0001_btnSubmit).performClick()
        waitFor("the thanks") { form.view<View>(R.id.clr0001_tv_thanks).isShown }
        // single() fails if the submit wrote no log, or more than one, for this person.
        val log = backend.store.calorie.logs[id]!!.single()
        // A list equals another only if each element matches in value and type. So height and
        // weight must be Doubles, bulk an Int, and activity a String.
        assertEquals(listOf(182.0, 70.0, 3, "7.5"), listOf(log.height, log.weight, log.bulk, log.activity))

        form.view<View>(R.id.clr0001_btnNext).performClick(); advance(500)
        // Next on the thanks screen finishes the form before anything else is checked.
        assertTrue(form.isFinishing)
        var next = started(BA0018AC::class.java)
        // If the page started last is not the diary, it waits for that page to finish and takes
        // the page started after it.
        if (next.findViewById<View>(R.id.tvRemainedCalorie) == null) { waitFor("the form to close") { next.isFinishing }; next = started(BA0018AC::class.java) }
        // The diary counts as loaded once the remaining-calorie header has text, not just once its
        // view exists.
        waitFor("the diary") { next.findViewById<android.widget.TextView>(R.id.tvRemainedCalorie)?.text?.isNotEmpty() == true }
    }

    /**
     * Seeds 180 cm and 85 kg, two foods (350 and 500 kcal) and two activities (300 and 120 kcal),
     * then opens the diary. E2 to E8 rely on these figures.
     */
    private fun diary(email: String): BA0018AC {
        signIn(email)
        physicalInfo(height = 180.0, weight = 85.0)
        food("Porridge", 350, 7); food("Soup", 500, 20)
        activity("Swimming", 300, 9); activity("Yoga", 120, 18)
        return openDiary()
    }

    /** E2: today's header (remaining = TDE - (received - burned)) and the Received / Dashboard / Burned tabs. */
    @Test
    fun e2DiaryHeaderAndTabs() {
        val d = diary("e2.header@health.test")
        // TDE comes from the stored physical info, so the expected remaining value is derived from
        // it, not fixed.
        val tde = Auth.physicalInfo!!.tde.toInt()
        // Received is 350 + 500 = 850 and burned is 300 + 120 = 420. Remaining is then TDE - (850
        // - 420) = TDE - 430.
        assertEquals(listOf("850", "${tde - 430}", "420"), listOf(R.id.tvReceivedCalorie, R.id.tvRemainedCalorie, R.id.tvBurnedCalorie).map { text(d.view(it)) })
        val tabs = d.view<TabLayout>(R.id.tab_lyt)
        assertEquals(listOf("Received", "Dashboard", "Burned"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        tabs.getTabAt(2)!!.select(); advance(500)
        // Only checks Burned once the pager has moved to page 2 and that page lists Yoga, so a
        // half-switched pager cannot pass.
        waitFor("the burned tab") { d.view<ViewPager2>(R.id.view_pager).currentItem == 2 && texts(d.page<CLR0004FR>().requireView()).contains("Yoga") }
    }

    /** E3: today's food entries with their meal and kcal. */
    @Test
    fun e3FoodEntries() {
        val d = diary("e3.food@health.test")
        val list = d.page<CLR0003FR>().view<RecyclerView>(R.id.rv_list)
        // Waits for both seeded foods before comparing, because the list fills asynchronously.
        waitFor("the entries") { rows(list).size == 2 }
        assertEquals(listOf(listOf("Porridge", "Break Fast", "350 Calorie"), listOf("Soup", "Dinner", "500 Calorie")), rows(list))
    }

    /** E4: log a listed food (search, unit, meal and hour, amount) and one not in the list with its kcal; a stale pick is refused. */
    @Test
    fun e4LogFood() {
        val d = diary("e4.log@health.test")
        val page = d.page<CLR0003FR>()
        val sheet = d.view<View>(R.id.layout_add_calorie_received_sheet)
        page.view<View>(R.id.btn_add).performClick()
        // Meal, hour and amount are set before any food is chosen, so only the food pick decides
        // whether the first submit is refused.
        choose(sheet.findViewById(R.id.hpvTime), "Lunch"); choose(sheet.findViewById(R.id.hpvHours), "13:00")
        sheet.findViewById<EditText>(R.id.edt_amount).setText("150")
        // A pick that a new search has replaced no longer counts: the sheet asks for a food and records nothing.
        val food = sheet.findViewById<AutoCompleteTextView>(R.id.edt_food)
        suggest(food, "Appl", "Apple juice")
        // A new query replaces the suggestions. Waiting for exactly one shows the new list has
        // arrived, which leaves the earlier Apple juice pick stale.
        food.setText("Banan"); advance(1000); waitFor("the new suggestions") { food.adapter.count == 1 }
        sheet.findViewById<View>(R.id.menu_update_btn).performClick()
        // The sheet must show its error text, and later checks confirm it recorded nothing.
        assertSoon(true) { d.getString(R.string.Error_CalorieAddReceiveText) in shown(d) }
        suggest(food, "Appl", "Apple")
        // Picking Apple sets its unit to piece. The unit dialog then switches it to its second
        // entry, g.
        assertEquals("piece", text(sheet.findViewById(R.id.tv_unit)))
        sheet.findViewById<View>(R.id.btn_pick_unit).performClick(); advance(100)
        ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.rv_picker_view).performItemClick(null, 1, 1)
        assertEquals("g", text(sheet.findViewById(R.id.tv_unit)))
        sheet.findViewById<View>(R.id.menu_update_btn).performClick()
        // 150 g of Apple adds 78 kcal, so received goes from 850 to 928.
        waitFor("the header") { text(d.view(R.id.tvReceivedCalorie)) == "928" }
        waitFor("the new entry") { "78 Calorie" in rows(page.view(R.id.rv_list)).flatten() }

        page.view<View>(R.id.btn_add).performClick()
        // With not-in-list on, the unit picker is hidden, and the typed amount is taken as the
        // kcal itself (410 for the stew).
        sheet.findViewById<SwitchCompat>(R.id.sw_not_in_list).isChecked = true
        assertTrue(!sheet.findViewById<View>(R.id.ll_pick_unit).isShown)
        sheet.findViewById<EditText>(R.id.edt_food).setText("Grandma's stew")
        choose(sheet.findViewById(R.id.hpvTime), "Evening Snack"); choose(sheet.findViewById(R.id.hpvHours), "17:00")
        sheet.findViewById<EditText>(R.id.edt_amount).setText("410")
        sheet.findViewById<View>(R.id.menu_update_btn).performClick()
        waitFor("the stew") { "Grandma's stew" in rows(page.view(R.id.rv_list)).flatten() }
        val mine = backend.store.calorie.received.filter { it.personId == Auth.personId }.map { listOf(it.title, it.time, it.kcal) }
        // drop(2) skips the two entries diary() logged first. Only this test's entries remain,
        // each with the hour of day it was logged at.
        assertEquals(listOf(listOf("Apple", 13, 78), listOf("Grandma's stew", 17, 410)), mine.drop(2))
    }

    /** E5: the physical profile: height, weight, BMI with its band, target weight, bulk and activity rate. */
    @Test
    fun e5PhysicalProfile() {
        val d = diary("e5.profile@health.test")
        // Tab 1 is Dashboard, which holds the physical profile.
        d.view<TabLayout>(R.id.tab_lyt).getTabAt(1)!!.select(); advance(500)
        val dash = d.page<CLR0005DashboardFR>().requireView()
        // BMI is 85 / (1.80 × 1.80) = 26.23, which falls in the Overweight band.
        assertEquals(listOf("180.0 CM", "85.0 KG", "26.23", "Overweight", "0.0 KG", "Medium", "Moderate exercise 3–5 days a week"),
            listOf(R.id.tvHeightValue, R.id.tvWeightValue, R.id.tvBMIValue, R.id.tvBMIMessage, R.id.tvTargetWeightValue, R.id.tvBulkValue, R.id.tvHealthActivityRateValue)
                .map { text(dash.findViewById(it)) })
    }

    /** E6: update height, weight, target weight, activity rate and bulk through their sheets. */
    @Test
    fun e6UpdateProfile() {
        val d = diary("e6.update@health.test")
        d.view<TabLayout>(R.id.tab_lyt).getTabAt(1)!!.select(); advance(500)
        val dash = d.page<CLR0005DashboardFR>().requireView()
        /** Opens [sheet] from [open], sets it and waits until the answer shows [shows] in [value]. */
        fun update(open: Int, sheet: Int, value: Int, shows: String, set: (View) -> Unit) {
            // Each sheet opens from the dashboard row named by open. It is submitted with its own
            // menu_update_btn.
            dash.findViewById<View>(open).performClick()
            val s = dash.findViewById<View>(sheet)
            set(s)
            s.findViewById<View>(R.id.menu_update_btn).performClick()
            // Waits for the value shown on the dashboard, which only changes after the backend has
            // answered the update.
            waitFor("the update to $shows") { text(dash.findViewById(value)) == shows }
            // Gives the sheet time to close before the next row is tapped.
            advance(500)
        }
        update(R.id.llHeightI, R.id.layout_height_updater_sheet, R.id.tvHeightValue, "175.0 CM") { pick(it.findViewById(R.id.height_picker), "175") }
        update(R.id.llWeightI, R.id.layout_weight_updater_sheet, R.id.tvWeightValue, "78.0 KG") { pick(it.findViewById(R.id.weight_picker), "78") }
        // Target weight reuses the weight sheet. Only the row that opened it decides which value
        // changes.
        update(R.id.llTargetWeight, R.id.layout_weight_updater_sheet, R.id.tvTargetWeightValue, "72.0 KG") { pick(it.findViewById(R.id.weight_picker), "72") }
        update(R.id.llHealthActivityRate, R.id.layout_activity_rate_updater_sheet, R.id.tvHealthActivityRateValue, "Little or no exercise") {
            unfold(it.findViewById(R.id.activity_rate_selector_list)).getChildAt(0).performClick()
        }
        update(R.id.llBulk, R.id.layout_bulk_updater_sheet, R.id.tvBulkValue, "Large") { it.findViewById<View>(R.id.rb_bulk_big).performClick() }
        // After five updates, only the last log is checked. It must carry all of them together.
        val log = backend.store.calorie.logs[Auth.personId]!!.last()
        // Activity is compared as a String and bulk as an Int, matching how the stored log types
        // them.
        assertEquals(listOf(175.0, 78.0, 72.0, "3", 3), listOf(log.height, log.weight, log.target, log.activity, log.bulk))
        assertEquals(listOf("175.0 CM", "78.0 KG", "72.0 KG", "Large", "Little or no exercise"),
            listOf(R.id.tvHeightValue, R.id.tvWeightValue, R.id.tvTargetWeightValue, R.id.tvBulkValue, R.id.tvHealthActivityRateValue).map { text(dash.findViewById(it)) })
    }

    /** E7: today's activity entries with their day part and kcal. */
    @Test
    fun e7ActivityEntries() {
        val d = diary("e7.activity@health.test")
        // Tab 2 is Burned, the activity page.
        d.view<TabLayout>(R.id.tab_lyt).getTabAt(2)!!.select(); advance(500)
        val list = d.page<CLR0004FR>().view<RecyclerView>(R.id.rv_list)
        waitFor("the entries") { rows(list).size == 2 }
        // Entries show in this order, each with its part of the day and its kcal.
        assertEquals(listOf(listOf("Swimming", "Early Morning", "300 Calorie"), listOf("Yoga", "Evening", "120 Calorie")), rows(list))
    }

    /** E8: log a listed activity (search, day part and hour, minutes) and one by hand with its kcal; a stale pick is refused. */
    @Test
    fun e8LogActivity() {
        val d = diary("e8.log@health.test")
        d.view<TabLayout>(R.id.tab_lyt).getTabAt(2)!!.select(); advance(500)
        val page = d.page<CLR0004FR>()
        val sheet = d.view<View>(R.id.layout_add_calorie_burned_sheet)
        page.view<View>(R.id.btn_add).performClick()
        choose(sheet.findViewById(R.id.hpvTime), "Evening"); choose(sheet.findViewById(R.id.hpvHours), "18:00")
        // Minutes are set first, so only the activity pick decides whether the submit is refused.
        sheet.findViewById<EditText>(R.id.edt_amount).setText("30")
        // As in E4: after a new search the old pick's place holds another activity, which must not be logged.
        val activity = sheet.findViewById<AutoCompleteTextView>(R.id.edt_activity)
        suggest(activity, "Runn", "Running, 10 km/h")
        // The new query returns three suggestions. Waiting for that count shows the list has been
        // replaced, so the earlier pick no longer counts.
        activity.setText("Walk"); advance(1000); waitFor("the new suggestions") { activity.adapter.count == 3 }
        sheet.findViewById<View>(R.id.menu_update_btn).performClick()
        assertSoon(true) { d.getString(R.string.Error_CalorieAddBurnText) in shown(d) }
        suggest(activity, "Runn", "Running, 10 km/h")
        // Running is picked again on its own and submitted with the same 30 minutes, Evening and
        // 18:00.
        sheet.findViewById<View>(R.id.menu_update_btn).performClick()
        // MET 9.8 x 3.5 x 85 kg / 200 x 30 min = 437.325
        waitFor("the run") { "437 Calorie" in rows(page.view(R.id.rv_list)).flatten() }
        // Submitting keeps the pager on the Burned page.
        assertEquals(2, d.view<ViewPager2>(R.id.view_pager).currentItem)
        // Burned becomes 420 + 437 = 857.
        waitFor("the header") { text(d.view(R.id.tvBurnedCalorie)) == "857" }

        page.view<View>(R.id.btn_add).performClick()
        // In not-in-list mode the amount field takes the kcal directly, so Gardening is logged at
        // 150.
        sheet.findViewById<SwitchCompat>(R.id.sw_not_in_list).isChecked = true
        sheet.findViewById<EditText>(R.id.edt_activity).setText("Gardening")
        choose(sheet.findViewById(R.id.hpvTime), "Noon"); choose(sheet.findViewById(R.id.hpvHours), "12:00")
        sheet.findViewById<EditText>(R.id.edt_amount).setText("150")
        sheet.findViewById<View>(R.id.menu_update_btn).performClick()
        waitFor("the gardening") { "Gardening" in rows(page.view(R.id.rv_list)).flatten() }
        val mine = backend.store.calorie.burned.filter { it.personId == Auth.personId }.map { listOf(it.title, it.time, it.kcal) }
        // drop(2) skips the two activities from diary(). The run is stored at hour 18 with 437
        // kcal, and gardening at hour 12 with 150.
        assertEquals(listOf(listOf("Running, 10 km/h", 18, 437), listOf("Gardening", 12, 150)), mine.drop(2))
    }
}
