@file:JvmName("CalorieTimesKt")

package app.cyrilix.de.base.enums.health

// Meal titles mapped to the hours of the day they cover
val calorieReceiveTimes = mutableListOf<Pair<String, MutableList<Int>>>(
    Pair("Break Fast", mutableListOf(5, 6, 7, 8, 9)),
    Pair("Morning Snack", mutableListOf(10, 11)),
    Pair("Lunch", mutableListOf(12, 13, 14, 15)),
    Pair("Evening Snack", mutableListOf(16, 17, 18)),
    Pair("Dinner", mutableListOf(19, 20, 21, 22)),
    Pair("Overtime Snack", mutableListOf(23, 24, 1, 2, 3, 4))
)

// Day period titles mapped to the hours of the day they cover
var calorieBurnTimes = mutableListOf<Pair<String, MutableList<Int>>>(
    Pair("Early Morning", mutableListOf(5, 6, 7, 8, 9)),
    Pair("Morning", mutableListOf(10, 11)),
    Pair("Noon", mutableListOf(12, 13, 14, 15)),
    Pair("Evening", mutableListOf(16, 17, 18)),
    Pair("Night", mutableListOf(19, 20, 21, 22)),
    Pair("Midnight", mutableListOf(23, 24, 1, 2, 3, 4))
)
