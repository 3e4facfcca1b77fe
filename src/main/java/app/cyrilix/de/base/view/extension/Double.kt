@file:JvmName("Double_Kt")

package app.cyrilix.de.base.view.extension

import kotlin.math.pow
import kotlin.math.roundToLong

fun Double.rounded(places: Int): String {
    val multiplier = 10.0.pow(places)
    // Example: 2.5.rounded(2) gives 250 / 100.0 = 2.5, so "2.5"; 3.0.rounded(1) gives "3".
    var result = ((this * multiplier).roundToLong() / multiplier).toString()
    // Strip all trailing zeros, then a dangling decimal point
    while (result.endsWith("0")) {
        result = result.dropLast(1)
    }
    return if (result.endsWith(".")) result.dropLast(1) else result
}
