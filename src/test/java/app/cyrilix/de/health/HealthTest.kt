package app.cyrilix.de.health

import android.app.Activity
import android.view.View
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.ListView
import android.widget.NumberPicker
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.AppTest
import app.cyrilix.de.R
import app.cyrilix.de.base.activity.BA0018AC
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.addBurnedCalorieHandy
import app.cyrilix.de.base.network.services.addPhysicalInfo
import app.cyrilix.de.base.network.services.addReceivedCalorieHandy
import app.cyrilix.de.base.utils.helpers.DateHelper
import app.cyrilix.de.cyrilix.MainActivity

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout

/** Health screens: the hub's tiles, lists and pickers as the user meets them. */
abstract class HealthTest : AppTest() {
    /** Taps the hub tile titled [title] (MainActivity's sports tab) and returns the page it opens. */
    fun openTile(title: String): BA0018AC {
        val main = launch(MainActivity::class.java).get()
        main.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.calendar_nav
        waitFor("the hub") { main.findViewById<RecyclerView>(R.id.sp0011_rv) != null }
        row(main.findViewById(R.id.sp0011_rv)) { title in texts(it) }.performClick()
        return started(BA0018AC::class.java)
    }

    /** Lays [list] out tall enough to hold every row at once. */
    fun unfold(list: RecyclerView): RecyclerView = list.apply {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 6000)
    }

    /** The row of [list] that [match]es. */
    fun row(list: RecyclerView, match: (View) -> Boolean): View =
        unfold(list).let { (0 until it.childCount).map(it::getChildAt).firstOrNull(match) } ?: error("no such row in ${rows(list)}")

    /** The texts of each row of [list]. */
    fun rows(list: RecyclerView): List<List<String>> = unfold(list).let { (0 until it.childCount).map { i -> texts(it.getChildAt(i)) } }

    /** Taps the item titled [title] of a SPLHorizontalPickerView. */
    fun choose(picker: View, title: String) =
        row(picker.findViewById(R.id.horizontal_picker_view_list)) { title in texts(it) }.performClick()

    /** Types [typed] into a search field, lets the debounce and the search pass, then picks [name] from the suggestions. */
    fun suggest(field: AutoCompleteTextView, typed: String, name: String) {
        field.setText(typed)
        advance(1000)
        waitFor("the suggestions") { (0 until (field.adapter?.count ?: 0)).any { field.adapter.getItem(it) == name } }
        // As a tap on the suggestion: the field takes the name, then the list's click listener runs.
        val shown = (0 until field.adapter.count).map { field.adapter.getItem(it) }
        field.setText(name)
        val list = ListView(field.context).apply { adapter = ArrayAdapter(field.context, android.R.layout.simple_list_item_1, shown) }
        field.onItemClickListener.onItemClick(list, null, shown.indexOf(name), 0)
    }

    /** Turns [picker] to the value shown as [text]. */
    fun pick(picker: NumberPicker, text: String) {
        picker.value = picker.displayedValues.indexOf(text).also { check(it >= 0) { "$text is not offered" } }
    }

    fun <T : View> Activity.view(id: Int): T = findViewById<T>(id)!!

    fun <T : View> Fragment.view(id: Int): T = requireView().findViewById<T>(id)!!

    /** The fragment of class [T] the activity shows, at any depth. */
    inline fun <reified T : Fragment> AppCompatActivity.page(): T =
        fragments(supportFragmentManager).filterIsInstance<T>().firstOrNull { it.view != null } ?: error("no ${T::class.simpleName} shown")

    fun fragments(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }

    fun text(v: View) = (v as TextView).text.toString()

    /** Today as the diary screens send it (the UTC day). */
    val today: String get() = DateHelper.server.currentDateToServerString(DateHelper.inapp.currentUTCDate()).split("T")[0]

    /** Diary entries made through the app's own calls, as the sheets and the tracker do. */
    fun food(title: String, kcal: Int, hour: Int) =
        check(call { Services.Calorie().addReceivedCalorieHandy(title, "$kcal", hour, today, it) }.optBoolean("success"))

    fun activity(title: String, kcal: Int, hour: Int) =
        check(call { Services.Calorie().addBurnedCalorieHandy(title, "$kcal", hour, today, it) }.optBoolean("success"))

    /** Stores the signed-in person's physical info through the app's own call, as the form does. */
    fun physicalInfo(height: Double = 180.0, weight: Double = 80.0, bulk: Short = 2, rate: String = "5", heightUnit: String = "CM", weightUnit: String = "KG") {
        check(call { Services.Calorie().addPhysicalInfo(height, heightUnit, weight, weightUnit, bulk, rate, -1, it) }.optBoolean("success"))
    }

    /** The CALORIE tile with physical info stored but not cached: the form page finds it, closes and opens the diary. */
    fun openDiary(): BA0018AC {
        val form = openTile("CALORIE")
        waitFor("the form to find the info") { form.isFinishing }
        return started(BA0018AC::class.java).also { d -> waitFor("the diary") { d.findViewById<TabLayout>(R.id.tab_lyt)?.tabCount == 3 } }
    }
}
