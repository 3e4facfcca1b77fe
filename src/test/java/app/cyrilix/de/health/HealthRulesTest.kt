package app.cyrilix.de.health

import android.view.View
import android.widget.NumberPicker

import app.cyrilix.de.R
import app.cyrilix.de.authentication.Auth
import app.cyrilix.de.base.enums.health.CalorieHillType
import app.cyrilix.de.base.enums.health.CalorieInclineType
import app.cyrilix.de.base.enums.health.CalorieSpeedMetricsWalking
import app.cyrilix.de.base.enums.health.CalorieWeightUnit
import app.cyrilix.de.base.enums.health.UnitLength
import app.cyrilix.de.health.calorie.clr0005.CLR0005DashboardFR
import app.cyrilix.de.health.HealthTools.Companion.calorieBurnCycling
import app.cyrilix.de.health.HealthTools.Companion.calorieBurnHiking
import app.cyrilix.de.health.HealthTools.Companion.calorieBurnRunning
import app.cyrilix.de.health.HealthTools.Companion.calorieBurnWalking

import com.google.android.material.tabs.TabLayout

import backend.calorie

import org.junit.Assert.assertEquals
import org.junit.Test

/** The rules under E2, E5, E13-E15: burned calories by kind and speed band, units, BMI bands, the diary header. */
class HealthRulesTest : HealthTest() {
    private val kg = CalorieWeightUnit.KG
    private val km = UnitLength.KILOMETERS
    private fun running(metres: Double, minutes: Int) = calorieBurnRunning(70.0, kg, minutes * 60.0, metres, km)
    private fun cycling(metres: Double, minutes: Int) = calorieBurnCycling(70.0, kg, minutes * 60.0, metres, km, false)
    private fun hiking(metres: Double, hill: CalorieHillType, incline: CalorieInclineType = CalorieInclineType.INCLINE_5_10, pack: Double = 0.0) =
        calorieBurnHiking(70.0, kg, pack, 3600.0, metres, km, hill, incline)

    /** kcal = MET x 3.5 x kg / 200 x minutes, truncated; the MET of the speed band nearest the km/h given in mph. */
    @Test
    fun burnedCaloriesByKindAndSpeedBand() {
        // Running: 12 km/h = 7.46 mph -> 7.5 (MET 11.4); 7.2 km/h (4.47 mph) is still 4 mph (6.0), 7.3 km/h is 5 mph (8.3).
        assertEquals(listOf(349, 441, 610), listOf(running(5000.0, 25), running(7200.0, 60), running(7300.0, 60)))
        // Standing still counts as the slowest band; no time, no calories.
        assertEquals(listOf(220, 0), listOf(running(0.0, 30), running(5000.0, 0)))
        // Cycling: 11.9 km/h is 5.5 mph (3.5), 12.1 km/h 9.4 mph (5.8); 20 km/h 12 mph (8.0); 30 km/h 20 mph (15.8).
        assertEquals(listOf(257, 426, 588, 1161), listOf(cycling(11900.0, 60), cycling(12100.0, 60), cycling(20000.0, 60), cycling(30000.0, 60)))
        // Hiking 5 km/h = 3 mph (4.88): across country, with a 10 kg pack, uphill x1.8, half up and half down.
        assertEquals(listOf(358, 409, 645, 501), listOf(hiking(5000.0, CalorieHillType.CROSS_COUNTRY), hiking(5000.0, CalorieHillType.CROSS_COUNTRY, pack = 10.0),
            hiking(5000.0, CalorieHillType.UP_HILL_ONLY), hiking(5000.0, CalorieHillType.UP_HILL_DOWN)))
        // Walking takes its pace's MET; pounds become kilograms (154 lb = 69.85 kg).
        assertEquals(listOf(110, 128, 158, 128), listOf(CalorieSpeedMetricsWalking.LOW, CalorieSpeedMetricsWalking.MID, CalorieSpeedMetricsWalking.HIGH).map {
            calorieBurnWalking(70.0, kg, 1800.0, it) } + calorieBurnWalking(154.0, CalorieWeightUnit.PO, 1800.0, CalorieSpeedMetricsWalking.MID))
    }

    @Test
    fun unitConversions() {
        assertEquals(5.905512, HealthTools.cmToFT(180.0), 1e-9)
        assertEquals(154.3235835, HealthTools.kgToPO(70.0), 1e-7)
        assertEquals(listOf(5.7, 154.0), listOf(HealthTools.cmToFT(175.0, 1), HealthTools.kgToPO(70.0, 0)))
    }

    /** Bands with exclusive upper bounds: 18.5, 25, 30, 35, 40. */
    @Test
    fun bmiBands() {
        val bands = listOf(18.49, 18.5, 24.99, 25.0, 30.0, 35.0, 40.0).map { bmi -> var t = ""; HealthTools.BMItext(bmi) { text, _ -> t = text }; t }
        assertEquals(listOf("Underweight", "Normal weight", "Normal weight", "Overweight", "Obese (class I)", "Obese (class II)", "Obese (class III)"), bands)
    }

    /** Feet and pounds: the form sends them, the stand-in keeps cm and kg, the dashboard shows and updates them converted. */
    @Test
    fun feetAndPoundsThroughTheFormAndTheDashboard() {
        signIn("rules.units@health.test")
        val form = openTile("CALORIE")
        advance(1500); form.view<View>(R.id.clr0001_btnNext).performClick(); advance(500)
        form.view<View>(R.id.rb_height_in).performClick(); form.view<View>(R.id.rb_weight_po).performClick()
        pick(form.view(R.id.height_picker), "5.9"); pick(form.view(R.id.weight_picker), "154")
        form.view<View>(R.id.clr0001_btnSubmit).performClick()
        waitFor("the thanks") { form.view<View>(R.id.clr0001_tv_thanks).isShown }
        form.view<View>(R.id.clr0001_btnNext).performClick(); advance(500)
        val log = backend.store.calorie.logs[Auth.personId]!!.single()
        assertEquals(listOf(179.8, 69.9), listOf(log.height, log.weight))

        val d = openDiary()
        d.view<TabLayout>(R.id.tab_lyt).getTabAt(1)!!.select(); advance(500)
        val dash = d.page<CLR0005DashboardFR>().requireView()
        assertEquals(listOf("5.9 FT", "154.0 PO", "Normal weight"), listOf(R.id.tvHeightValue, R.id.tvWeightValue, R.id.tvBMIMessage).map { text(dash.findViewById(it)) })
        dash.findViewById<View>(R.id.llWeightI).performClick()
        val sheet = dash.findViewById<View>(R.id.layout_weight_updater_sheet)
        assertEquals("154", sheet.findViewById<NumberPicker>(R.id.weight_picker).let { it.displayedValues[it.value] })
        pick(sheet.findViewById(R.id.weight_picker), "150")
        sheet.findViewById<View>(R.id.menu_update_btn).performClick()
        waitFor("the new weight") { backend.store.calorie.logs[Auth.personId]!!.size == 2 }
        assertEquals(68.0, backend.store.calorie.logs[Auth.personId]!!.last().weight, 0.0)
        waitFor("the label") { text(dash.findViewById(R.id.tvWeightValue)) == "150.0 PO" }
    }

    /** Over the day's target the header goes negative and the two bars share the width by their ratio. */
    @Test
    fun diaryHeaderOverTheTarget() {
        signIn("rules.header@health.test")
        physicalInfo()
        food("Feast", 4500, 13); activity("Marathon", 1500, 8)
        val d = openDiary()
        val tde = Auth.physicalInfo!!.tde.toInt()
        assertEquals("${tde - 3000}", text(d.view(R.id.tvRemainedCalorie)))
        val w = (d.view<View>(R.id.vReceived).parent as View).width
        assertEquals(listOf(4500 * w / 6000 + 1, 1500 * w / 6000 + 1), listOf(R.id.vReceived, R.id.vBurned).map { d.view<View>(it).layoutParams.width })
    }
}
