package backend

import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.Period
import java.time.ZoneOffset
import kotlin.math.roundToInt

/** One row of a person's physical-info log: height in cm and weights in kg, whatever units the person shows them in. */
data class PhysicalLog(val id: Int, val on: Long, val height: Double, val heightUnit: String, val weight: Double, val weightUnit: String,
                    val bulk: Int, val activity: String, val target: Double, val birthdate: String, val gender: Boolean)
/** A diary entry, food received or activity burned: [date] yyyy-MM-dd, [time] the hour 1-24. */
class CalorieEntry(val id: Long, val personId: Int, val date: String, val time: Int, val title: String, val kcal: Int)

class CalorieState {
    val logs = HashMap<Int, MutableList<PhysicalLog>>()   // personId -> physical info, oldest first
    val received = mutableListOf<CalorieEntry>()
    val burned = mutableListOf<CalorieEntry>()
}
val Store.calorie get() = area { CalorieState() }

/** className calorie: physical info (BMI, BMR, TDE), the diary of foods received and activities burned, the catalogues. */
object CalorieCalls : Calls() {
    /** Activity rate -> the factor TDE = BMR x factor (little exercise .. very hard exercise). */
    private val FACTORS = mapOf("3" to 1.2, "4" to 1.375, "5" to 1.55, "7.5" to 1.725, "10" to 1.9)

    init {
        // Add and update send the same fields; a negative target_weight (the form sends -1) keeps the one stored, 0 at first.
        val whole: Call.() -> Any? = {
            save(this, PhysicalLog(0, 0, length(this), str("height_unit"), mass(this, "weight"), str("weight_unit"), int("bulk"), str("activity_rate"),
                mass(this, "target_weight").takeIf { it >= 0 } ?: store.calorie.logs[self.id]?.lastOrNull()?.target ?: 0.0,
                str("birth_day", self.birthday), if ("gender" in form) bool("gender") else self.gender))
        }
        on("calorie_addPhysicalInfo", run = whole)
        on("calorie_updatePhysicalInfo", run = whole)
        on("calorie_updateHeight") { save(this, current(this).copy(height = length(this), heightUnit = str("height_unit"))) }
        on("calorie_updateWeight") { save(this, current(this).copy(weight = mass(this, "weight"), weightUnit = str("weight_unit"))) }
        on("calorie_updateTargetWeight") { save(this, current(this).copy(target = mass(this, "target_weight"))) }
        on("calorie_updateActivityRate") { save(this, current(this).copy(activity = str("activity_rate"))) }
        on("calorie_updateBulk") { save(this, current(this).copy(bulk = int("bulk"))) }
        // The row in force on the day of for_date; none = success false, which the app reads as "not entered yet".
        on("calorie_physicalInfo") {
            val day = str("for_date").take(10)
            val p = store.calorie.logs[self.id]?.lastOrNull { Store.date(it.on).take(10) <= day || day.isEmpty() }
            view(p ?: throw Fail("No physical info yet."), self.id)
        }

        on("calorie_addReceivedCalorie") {
            val food = catalogue(this, "foods.json").firstOrNull { it["FoodId"].asInt == int("food_id") } ?: throw Fail("This food is not in the list.")
            val unit = food["Units"].asJsonArray.map { it.asJsonObject }.firstOrNull { it["UnitId"].asInt == int("receive_unit") }
                ?: throw Fail("Choose a unit of this food.")
            add(this, store.calorie.received, "receive_time", food["Name"].asString, amount(this, "value") * unit["Kcal"].asDouble)
        }
        on("calorie_addReceivedCalorieHandy") { add(this, store.calorie.received, "receive_time", title(this), amount(this, "received_calorie")) }
        // kcal = MET x 3.5 x kg / 200 x minutes, truncated (the app's own formula, HealthTools); kg as sent, else the stored weight.
        on("calorie_addBurnedCalorie") {
            val activity = catalogue(this, "activities.json").firstOrNull { it["ActivityId"].asInt == int("activity_id") }
                ?: throw Fail("This activity is not in the list.")
            val kg = double("weight").takeIf { it > 0 } ?: store.calorie.logs[self.id]?.lastOrNull()?.weight ?: throw Fail("Enter your weight first.")
            add(this, store.calorie.burned, "burn_time", activity["Title"].asString,
                (activity["MET"].asDouble * 3.5 * kg / 200 * amount(this, "value")).toInt().toDouble())
        }
        on("calorie_addBurnedCalorieHandy") { add(this, store.calorie.burned, "burn_time", title(this), amount(this, "burned_calorie")) }
        on("calorie_removeReceivedCalorie") { remove(this, store.calorie.received, long("person_receive_id")) }
        on("calorie_removeBurnedCalorie") { remove(this, store.calorie.burned, long("burn_id")) }

        on("calorie_personCalorieReceived") {
            day(this, store.calorie.received).page(int("page_number", 1)).map {
                mapOf("PersonReceiveId" to it.id, "ReceiveTime" to it.time, "HandyTitle" to it.title, "ReceiveCalorie" to "${it.kcal}")
            }
        }
        on("calorie_personCalorieBurned") {
            day(this, store.calorie.burned).page(int("page_number", 1)).map {
                mapOf("BurnId" to it.id, "BurnTime" to it.time, "HandyTitle" to it.title, "BurnCalorie" to "${it.kcal}")
            }
        }
        on("calorie_calorieBurnedReceived") {
            mapOf("Burned" to day(this, store.calorie.burned).sumOf { it.kcal }, "Received" to day(this, store.calorie.received).sumOf { it.kcal })
        }

        // Name contains the text (names starting with it first); Units as the app parses them: "g":1,"cup":5.
        on("calorie_searchFoods") {
            search(this, "foods.json", "Name").map { f ->
                mapOf("FoodId" to f["FoodId"].asInt, "Name" to f["Name"].asString,
                    "Units" to f["Units"].asJsonArray.joinToString(",") { "\"${it.asJsonObject["Name"].asString}\":${it.asJsonObject["UnitId"].asInt}" })
            }
        }
        on("calorie_searchActivities") {
            search(this, "activities.json", "Title").map { mapOf("ActivityId" to it["ActivityId"].asInt, "Title" to it["Title"].asString) }
        }
    }

    override fun personDeleted(store: Store, person: Person) {
        store.calorie.logs.remove(person.id)
        listOf(store.calorie.received, store.calorie.burned).forEach { list -> list.removeIf { it.personId == person.id } }
    }

    private fun current(c: Call) = c.store.calorie.logs[c.self.id]?.lastOrNull() ?: throw Fail("Enter your height and weight first.")

    private fun save(c: Call, p: PhysicalLog): Any? {
        if (p.heightUnit !in listOf("CM", "FT") || p.weightUnit !in listOf("KG", "PO")) throw Fail("This unit is not known.")
        if (p.height <= 0 || p.weight <= 0 || p.target < 0) throw Fail("Enter your height and weight.")
        if (p.bulk !in 1..3) throw Fail("Choose your body size.")
        if (p.activity !in FACTORS) throw Fail("Choose your activity rate.")
        c.store.calorie.logs.getOrPut(c.self.id) { mutableListOf() }.add(p.copy(id = c.store.nextId("physical log"), on = c.store.now()))
        return null
    }

    /** BMI kg/m², BMR by Mifflin-St Jeor (gender true = male), TDE = BMR x the activity factor. */
    private fun view(p: PhysicalLog, personId: Int): Map<String, Any?> {
        val bmi = p.weight / (p.height / 100 * p.height / 100)
        val bmr = 10 * p.weight + 6.25 * p.height - 5 * age(p.birthdate) + if (p.gender) 5 else -161
        return linkedMapOf("LogId" to p.id, "LogCreatedOn" to Store.date(p.on), "PersonId" to personId, "Height" to p.height,
            "Activity" to p.activity, "HeightUnit" to p.heightUnit, "WeightUnit" to p.weightUnit, "Bulk" to p.bulk, "Weight" to p.weight,
            "TargetWeight" to p.target, "Birthdate" to p.birthdate, "Gender" to p.gender, "BMI" to round(bmi, 100.0),
            "BMR" to round(bmr, 1.0), "TDE" to round(bmr * FACTORS.getValue(p.activity), 1.0))
    }

    /** Whole years from the birth date to today (UTC); 30 when no birth date is known. */
    private fun age(birthdate: String): Int = runCatching { LocalDate.parse(birthdate.take(10)) }.getOrNull()?.takeIf { it.year > 1900 }
        ?.let { Period.between(it, LocalDate.now(ZoneOffset.UTC)).years } ?: 30

    private fun round(x: Double, scale: Double) = (x * scale).roundToInt() / scale

    /** height in cm, from height_unit CM or FT (decimal feet), to 0.1 cm. */
    private fun length(c: Call) = c.double("height").let { if (c.str("height_unit") == "FT") it / 0.0328084 else it }.let { round(it, 10.0) }

    /** [key] in kg, from weight_unit KG or PO (pounds), to 0.1 kg; negative stays negative. */
    private fun mass(c: Call, key: String) = c.double(key, -1.0).let { if (c.str("weight_unit") == "PO") it * 0.45359237 else it }.let { round(it, 10.0) }

    private fun amount(c: Call, key: String) = c.double(key).takeIf { it > 0 } ?: throw Fail("Enter an amount greater than zero.")

    private fun title(c: Call) = c.str("handy_title").trim().ifEmpty { throw Fail("Enter a title.") }

    private fun date(c: Call) = c.str("for_date").take(10).takeIf { Regex("\\d{4}-\\d{2}-\\d{2}").matches(it) } ?: throw Fail("The date is not valid.")

    private fun add(c: Call, list: MutableList<CalorieEntry>, timeKey: String, title: String, kcal: Double): Any? {
        val time = c.int(timeKey)
        if (time !in 1..24) throw Fail("Choose the hour.")
        list.add(CalorieEntry(c.store.nextId("calorie entry").toLong(), c.self.id, date(c), time, title, kcal.roundToInt()))
        return null
    }

    private fun remove(c: Call, list: MutableList<CalorieEntry>, id: Long): Any? {
        if (!list.removeIf { it.id == id && it.personId == c.self.id }) throw Fail("This entry is no longer in your diary.")
        return null
    }

    /** The caller's entries of the day of for_date, by hour, then in the order added. */
    private fun day(c: Call, list: List<CalorieEntry>): List<CalorieEntry> {
        val date = date(c)
        return list.filter { it.personId == c.self.id && it.date == date }.sortedWith(compareBy({ it.time }, { it.id }))
    }

    private fun catalogue(c: Call, seed: String) = c.store.seed(seed).asJsonArray.map { it.asJsonObject }

    private fun search(c: Call, seed: String, key: String): List<JsonObject> {
        val text = c.str("search_text").trim().lowercase()
        if (text.isEmpty()) return emptyList()
        return catalogue(c, seed).filter { text in it[key].asString.lowercase() }
            .sortedWith(compareBy({ !it[key].asString.lowercase().startsWith(text) }, { it[key].asString })).page(c.int("page_number", 1))
    }
}
