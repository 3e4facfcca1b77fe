/*
 * Names each hour of the day as a clock string and links hour numbers to the meal and day-period
 * titles held in the shared top-level lists.
 */
package app.cyrilix.de.base.enums.health

enum class CalorieTimes(val value: String) {
    HOUR1("01:00"),
    HOUR2("02:00"),
    HOUR3("03:00"),
    HOUR4("04:00"),
    HOUR5("05:00"),
    HOUR6("06:00"),
    HOUR7("07:00"),
    HOUR8("08:00"),
    HOUR9("09:00"),
    HOUR10("10:00"),
    HOUR11("11:00"),
    HOUR12("12:00"),
    HOUR13("13:00"),
    HOUR14("14:00"),
    HOUR15("15:00"),
    HOUR16("16:00"),
    HOUR17("17:00"),
    HOUR18("18:00"),
    HOUR19("19:00"),
    HOUR20("20:00"),
    HOUR21("21:00"),
    HOUR22("22:00"),
    HOUR23("23:00"),
    HOUR24("24:00");

    companion object {
        fun fromString(value: String) = values().firstOrNull { times -> times.value == value } ?: HOUR1

        fun byId(id: Int): String {
            return when (id) {
                // Pads single digits, so 7 gives "07:00" and 15 gives "15:00", matching the enum
                // values.
                1, 2, 3, 4, 5, 6, 7, 8, 9 -> "0$id:00"
                else -> "$id:00"
            }
        }

        /**
         * Returns the first period whose hours contain id, so 13 gives "Noon"; an id in no list,
         * such as 0, throws.
         */
        fun burnTitleById(id: Int): String = calorieBurnTimes.first { item -> item.second.contains(id) }.first

        fun receiveTitleById(id: Int): String = calorieReceiveTimes.first { item -> item.second.contains(id) }.first
    }
}
