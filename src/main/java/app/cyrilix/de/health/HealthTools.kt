/*
 * Companion-object helpers that label a BMI value with a localized text and colour, convert
 * centimetres to feet and kilograms to pounds, and estimate calories burned for walking, running,
 * cycling and hiking. Each public calorie method turns seconds into minutes and metres into
 * kilometres, then picks a MET value. Walking reads the MET straight from its enum; the other
 * activities derive a speed, snap it to the nearest tabulated speed via closestSpeed and map that
 * to a MET. Hiking can also scale the MET for inclines. Every estimate ends in calorieBurnPo,
 * which converts pounds to kilograms, or directly in calorieBurnKg, which applies the MET formula.
 * No state is kept between calls.
 */
package app.cyrilix.de.health

import android.graphics.Color
import app.cyrilix.de.App
import app.cyrilix.de.R
import app.cyrilix.de.base.enums.health.CalorieHillType
import app.cyrilix.de.base.enums.health.CalorieInclineType
import app.cyrilix.de.base.enums.health.CalorieSpeedMetricsHiking
import app.cyrilix.de.base.enums.health.CalorieSpeedMetricsRunning
import app.cyrilix.de.base.enums.health.CalorieSpeedMetricsWalking
import app.cyrilix.de.base.enums.health.CalorieWeightUnit
import app.cyrilix.de.base.enums.health.UnitLength
import app.cyrilix.de.base.utils.Log
import app.cyrilix.de.base.view.extension.rounded

class HealthTools {

    /**
     * Everything sits in the companion, so callers use HealthTools.BMItext(...) and the like
     * without creating an instance.
     */
    companion object {

        /**
         * Hands the result to the callback instead of returning it. Each bound is an exclusive
         * upper limit, so 24.9 gets BMIDesc25 with green, while exactly 25.0 falls to BMIDesc30.
         * App.context must be set, or the !! throws a NullPointerException before the callback
         * runs.
         */
        fun BMItext(bmi: Double, returnValue: (text: String, color: Color) -> Unit) {
            when {
                bmi < 18.5 -> returnValue(App.context!!.getString(R.string.BMIDesc18_5), Color.valueOf(0.016804177f, 0.198351f, 1f, 1f))
                bmi < 25 -> returnValue(App.context!!.getString(R.string.BMIDesc25), Color.valueOf(0f, 0.5603183f, 0f, 1f))
                bmi < 30 -> returnValue(App.context!!.getString(R.string.BMIDesc30), Color.valueOf(0.99942404f, 0.9855537f, 0f, 1f))
                bmi < 35 -> returnValue(App.context!!.getString(R.string.BMIDesc35), Color.valueOf(1f, 0.57810515f, 0f, 1f))
                bmi < 40 -> returnValue(App.context!!.getString(R.string.BMIDesc40), Color.valueOf(1f, 0.14913142f, 0f, 1f))
                else -> returnValue(App.context!!.getString(R.string.BMIDescUp), Color.valueOf(0.5807225f, 0.06673408f, 0f, 1f))
            }
        }

        /**
         * Multiplies by the feet-per-centimetre factor, for example 180 cm × 0.0328084 ≈ 5.9055
         * ft.
         */
        fun cmToFT(cm: Double): Double {
            return cm * 0.0328084
        }

        /**
         * Multiplies by the pounds-per-kilogram factor, for example 80 kg × 2.20462262185 ≈ 176.37
         * lb.
         */
        fun kgToPO(kg: Double): Double {
            return kg * 2.20462262185
        }

        /**
         * Converts unrounded first, then passes the result through the project's rounded extension
         * with toPlaces and turns it back into a Double.
         */
        fun cmToFT(cm: Double, toPlaces: Int): Double {
            return cmToFT(cm).rounded(toPlaces).toDouble()
        }

        fun kgToPO(kg: Double, toPlaces: Int): Double {
            return kgToPO(kg).rounded(toPlaces).toDouble()
        }

        /**
         * Linear scan that returns the list element with the smallest absolute distance to num, so
         * the result is always one of the list's own values. An empty list throws
         * IndexOutOfBoundsException at index 0. A NaN num makes every comparison false, so the
         * first element is returned.
         */
        private fun closestSpeed(num: Double, knownSpeeds: MutableList<Double>): Double {
            var speed = knownSpeeds[0]
            var min = Math.abs(num - speed)

            val size = knownSpeeds.size
            // Index 0 already seeds speed and min, so the scan starts at the second element.
            val loop = 1
            for (i in loop until size) {
                val next = knownSpeeds[i]
                val diff = Math.abs(num - next)
                // The strict comparison keeps the earlier element on a tie. For example, 7.25 is
                // 0.25 from both 7.0 and 7.5, and 7.0 wins.
                if (diff < min) {
                    min = diff
                    speed = next
                }
            }

            return speed
        }

        /**
         * The MET comes directly from the walking enum, so no speed lookup is needed. The minutes
         * and weight unit are routed the same way as in the other activities.
         */
        fun calorieBurnWalking(weight: Double, weightUnit: CalorieWeightUnit, seconds: Double, speedMetric: CalorieSpeedMetricsWalking): Int {

            val met = speedMetric.value // get the MET value for the specified speed
            val minutes = seconds / 60
            return if (weightUnit == CalorieWeightUnit.PO) calorieBurnPo(weight, met, minutes) else calorieBurnKg(weight, met, minutes)
        }

        /**
         * Only converts pounds to kilograms and delegates, so results for either unit come from
         * the same formula.
         */
        private fun calorieBurnPo(po: Double, met: Double, mins: Double): Int {
            // 1 lb = 0.45359237 kg
            val kg = po * 0.45359237

            return calorieBurnKg(kg, met, mins)
        }

        /**
         * Distance is divided by 1000, so it is expected in metres, and the duration is expected
         * in seconds.
         */
        fun calorieBurnRunning(weight: Double, weightUnit: CalorieWeightUnit, seconds: Double, distance: Double, distanceUnit: UnitLength): Int {
            // A zero or negative duration becomes 0 minutes. The speed is then infinite or NaN,
            // which still snaps to 4.0, and the multiplication by 0 minutes yields 0 kcal.
            val minutes = if (seconds > 0) seconds / 60 else 0.0
            // meters to km
            val km = if (distance > 0) distance / 1000f else 0.0

            val met = getRunningMetByUnknownSpeed(km, minutes, distanceUnit)

            // Calculate and return the calories burned

            var cal: Int
            if (weightUnit == CalorieWeightUnit.PO) cal = calorieBurnPo(weight, met, minutes) else cal =
                calorieBurnKg(weight, met, minutes)

            // Logs every input, the derived minutes, the MET and the result as one multi-line
            // message.
            Log.instance().i("""
                ----------------------------------------------------
                calcRunning:
                    weight(""" + weight + """)
                    weightUnit(""" + weightUnit +
                    """))
                    seconds(""" + seconds +
                    """))
                    mins(""" + minutes +
                    """))
                    distance(""" + distance +
                    """))
                    distanceUnit(""" + distanceUnit +
                    """))
                    met(""" + met +
                    """))
                    c(""" + cal +
                    """))
                ----------------------------------------------------
                """)
            return cal

        }

        /**
         * Worked example: 10 km in 50 minutes gives 10 / 50 × 60 = 12 km/h. For a non-MILES unit
         * this becomes 12 × 0.621371192 ≈ 7.456, which is nearest to 7.5 and selects SPEED_7_5.
         */
        private fun getRunningMetByUnknownSpeed(distance: Double, minutes: Double, distanceUnit: UnitLength): Double {
            val kph = distance / minutes * 60

            val knownSpeeds = mutableListOf<Double>()
            knownSpeeds.add(4.0)
            knownSpeeds.add(5.0)
            knownSpeeds.add(5.5)
            knownSpeeds.add(6.0)
            knownSpeeds.add(6.5)
            knownSpeeds.add(7.0)
            knownSpeeds.add(7.5)
            knownSpeeds.add(8.0)
            knownSpeeds.add(8.5)
            knownSpeeds.add(9.0)
            knownSpeeds.add(10.0)
            knownSpeeds.add(11.0)
            knownSpeeds.add(12.0)
            knownSpeeds.add(13.0)
            knownSpeeds.add(14.0)

            val closestSpeed: Double
            // For MILES the rate is matched against the table unconverted. Otherwise the factor
            // turns km/h into mph, so the table values are compared as mph.
            if (distanceUnit === UnitLength.MILES) {
                closestSpeed = closestSpeed(kph, knownSpeeds)

            } else {
                // km/h to mph
                closestSpeed = closestSpeed(kph * 0.621371192, knownSpeeds)
            }

            var speedMetrics: CalorieSpeedMetricsRunning
            // Exact Double equality works here because closestSpeed returns an element of
            // knownSpeeds itself. The final else therefore covers exactly 14.0.
            if (closestSpeed == 4.0) {
                speedMetrics = CalorieSpeedMetricsRunning.SPEED_4
            } else if (closestSpeed == 5.0) {
                speedMetrics = CalorieSpeedMetricsRunning.SPEED_5
            } else if (closestSpeed == 5.5) {
                speedMetrics = CalorieSpeedMetricsRunning.SPEED_5_5
            } else if (closestSpeed == 6.0) {
                speedMetrics = CalorieSpeedMetricsRunning.SPEED_6
            } else if (closestSpeed == 6.5) {
                speedMetrics = CalorieSpeedMetricsRunning.SPEED_6_5
            } else if (closestSpeed == 7.0) {
                speedMetrics = CalorieSpeedMetricsRunning.SPEED_7
            } else if (closestSpeed == 7.5) {
                speedMetrics = CalorieSpeedMetricsRunning.SPEED_7_5
            } else if (closestSpeed == 8.0) {
                speedMetrics = CalorieSpeedMetricsRunning.SPEED_8
            } else if (closestSpeed == 8.5) {
                speedMetrics = CalorieSpeedMetricsRunning.SPEED_8_5
            } else if (closestSpeed == 9.0) {
                speedMetrics = CalorieSpeedMetricsRunning.SPEED_9
            } else if (closestSpeed == 10.0) {
                speedMetrics = CalorieSpeedMetricsRunning.SPEED_10
            } else if (closestSpeed == 11.0) {
                speedMetrics = CalorieSpeedMetricsRunning.SPEED_11
            } else if (closestSpeed == 12.0) {
                speedMetrics = CalorieSpeedMetricsRunning.SPEED_12
            } else if (closestSpeed == 13.0) {
                speedMetrics = CalorieSpeedMetricsRunning.SPEED_13
            } else {
                speedMetrics = CalorieSpeedMetricsRunning.SPEED_14
            }

            return speedMetrics.value


        }

        /**
         * Follows the same minutes and kilometres handling as running, but takes its MET from the
         * cycling speed table.
         */
        fun calorieBurnCycling(weight: Double, weightUnit: CalorieWeightUnit, seconds: Double, distance: Double, distanceUnit: UnitLength, speedKnown: Boolean): Int {
            // meters to km
            val km = if (distance > 0) distance / 1000f else 0.0

            val min = if (seconds > 0) seconds / 60 else 0.0

            var met = getCyclingMetByUnknownSpeed(km, distanceUnit, min)

            return if (weightUnit == CalorieWeightUnit.PO) calorieBurnPo(weight, met, min) else calorieBurnKg(weight, met, min)

        }

        /**
         * Example: 30 km in 60 minutes is 30 km/h, which converts to ≈ 18.64 mph. That is nearer
         * to 20.0 (diff 1.36) than to 16.0 (diff 2.64), so MET 15.8 applies. For 70 kg over 60
         * minutes this gives 15.8 × 3.5 × 70 / 200 × 60 ≈ 1161 kcal.
         */
        private fun getCyclingMetByUnknownSpeed(distance: Double, distanceUnit: UnitLength, minutes: Double): Double {
            val kph = distance / minutes * 60
            var met: Double

            val closestSpeed: Double
            val knownSpeeds: MutableList<Double> = mutableListOf<Double>(5.5, 9.4, 10.0, 12.0, 14.0, 16.0, 20.0)
            if (distanceUnit === UnitLength.MILES) {
                closestSpeed = closestSpeed(kph, knownSpeeds)
            } else {
                // km/h to mph
                closestSpeed = closestSpeed(kph * 0.621371192, knownSpeeds)
            }

            if (closestSpeed == 5.5) {
                met = 3.5
            } else if (closestSpeed == 9.4) {
                met = 5.8
            } else if (closestSpeed == 10.0) {
                met = 6.8
            } else if (closestSpeed == 12.0) {
                met = 8.0
            } else if (closestSpeed == 14.0) {
                met = 10.0
            } else if (closestSpeed == 16.0) {
                met = 12.0
            } else if (closestSpeed == 20.0) {
                met = 15.8
            } else {
                met = -0.0
            }
            return met

        }

        /**
         * The backpack weight is added to the body weight as is, so it must be in the same unit as
         * weightUnit.
         */
        fun calorieBurnHiking(weight: Double, weightUnit: CalorieWeightUnit, backPackWeight: Double, seconds: Double, distance: Double, distanceUnit: UnitLength, hillType: CalorieHillType, incline: CalorieInclineType): Int {
            var c = 0

            var weight = weight
            var met: Double

            weight += backPackWeight
            System.out.print("weight: $weight")

            val mins = if (seconds > 0) seconds / 60 else 0.0
            // meters to km
            val km = if (distance > 0) distance / 1000f else 0.0
            System.out.print("mins: $mins")

            val closestSpeed: Double

            val knownSpeeds: MutableList<Double> = mutableListOf<Double>(2.5, 3.0, 3.5, 4.0)
            if (distanceUnit === UnitLength.MILES) {
                // The speed is computed the same way as in running. With 0 minutes it is NaN or
                // infinite, which snaps to 2.5, and the zero duration then yields 0 kcal.
                closestSpeed = closestSpeed((km / mins) * 60, knownSpeeds)
            } else {
                closestSpeed = closestSpeed((km / mins) * 60 * 0.621371192, knownSpeeds)
            }


            System.out.print("Speed: $closestSpeed")

            // The final else gives the same MET as 2.5, so the base MET always comes from one of
            // the four hiking enum entries.
            if (closestSpeed == 2.5) {
                met = CalorieSpeedMetricsHiking.SPEED_2_5.value
            } else if (closestSpeed == 3.0) {
                met = CalorieSpeedMetricsHiking.SPEED_3.value
            } else if (closestSpeed == 3.5) {
                met = CalorieSpeedMetricsHiking.SPEED_3_5.value
            } else if (closestSpeed == 4.0) {
                met = CalorieSpeedMetricsHiking.SPEED_4.value
            } else {
                met = CalorieSpeedMetricsHiking.SPEED_2_5.value
            }


            System.out.print("MET: $met")

            // The hill type decides how the base MET is adjusted. For any hillType not matched
            // here, c stays 0.
            if (hillType == CalorieHillType.CROSS_COUNTRY) {
                System.out.print("new MET:  $met")
                if (weightUnit == CalorieWeightUnit.PO) c = calorieBurnPo(weight, met, mins) else c = calorieBurnKg(weight, met, mins)

            } else if (hillType == CalorieHillType.UP_HILL_DOWN) {
                // Half the time is spent going up and half going down. Each half is converted to
                // an Int on its own, so the sum can be up to 1 lower than a single combined
                // calculation.
                val time = mins / 2

                val met1 = getUpHillMet(met, incline)

                val met2 = getDownHillMet(met, incline)
                System.out.print("new MET1: $met1")
                System.out.print("new MET2: $met2")

                val cal1: Int
                val cal2: Int

                if (weightUnit == CalorieWeightUnit.PO) {
                    cal1 = calorieBurnPo(weight, met1, time)
                    cal2 = calorieBurnPo(weight, met2, time)
                } else {
                    cal1 = calorieBurnKg(weight, met1, time)
                    cal2 = calorieBurnKg(weight, met2, time)
                }

                c = cal1 + cal2

            } else if (hillType == CalorieHillType.UP_HILL_ONLY) {
                met = getUpHillMet(met, incline)
                System.out.print("new MET1: $met")
                if (weightUnit == CalorieWeightUnit.PO) c = calorieBurnPo(weight, met, mins) else c = calorieBurnKg(weight, met, mins)

            } else if (hillType == CalorieHillType.DOWN_HILL_ONLY) {
                met = getDownHillMet(met, incline)
                System.out.print("new MET2: $met")
                if (weightUnit == CalorieWeightUnit.PO) c = calorieBurnPo(weight, met, mins) else c = calorieBurnKg(weight, met, mins)

            }

            System.out.print("c: $c")
            return c
        }

        /**
         * Scales the MET by 1.5, 1.8 or 2.3 according to the incline band. For example, a base MET
         * of 4.0 on INCLINE_5_10 becomes 7.2. An incline matching no branch leaves the MET
         * unchanged.
         */
        private fun getUpHillMet(met: Double, incline: CalorieInclineType): Double {
            var met = met
            val CONST: Double
            when (incline) {
                CalorieInclineType.INCLINE_1_5 -> {
                    CONST = 1.5
                    met = met * CONST
                }
                CalorieInclineType.INCLINE_5_10 -> {
                    CONST = 1.8
                    met = met * CONST
                }
                CalorieInclineType.INCLINE_10_PLUS -> {
                    CONST = 2.3
                    met = met * CONST
                }
            }

            return met
        }

        /**
         * Downhill factors are 0.85, 1.00 and 1.14. The gentlest band lowers the MET (4.0 becomes
         * 3.4), and the 5–10 band keeps it unchanged.
         */
        private fun getDownHillMet(met: Double, incline: CalorieInclineType): Double {
            var met = met
            val CONST: Double
            when (incline) {
                CalorieInclineType.INCLINE_1_5 -> {
                    CONST = 0.85
                    met = met * CONST
                }
                CalorieInclineType.INCLINE_5_10 -> {
                    CONST = 1.00
                    met = met * CONST
                }
                CalorieInclineType.INCLINE_10_PLUS -> {
                    CONST = 1.14
                    met = met * CONST
                }
            }

            return met
        }

        /**
         * Method of calculating the calories burn( in kg)
         *
         * @param kg   weight of the person
         * @param met  Metabolic Equivalent of Task
         * @param mins duration of the exercise
         * @return kcal (Kilocalories) burned by the user
         */
        private fun calorieBurnKg(kg: Double, met: Double, mins: Double): Int {
            // The product is truncated toward zero by toInt, and NaN becomes 0. For example, MET
            // 8, 70 kg and 30 minutes give 8 × 3.5 × 70 / 200 × 30 = 294.
            return (met * 3.5 * kg / 200 * mins).toInt()
        }

    }

}
