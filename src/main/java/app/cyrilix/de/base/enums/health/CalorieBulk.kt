/*
 * Defines three bulk sizes stored as short codes and turns each into a localized label.
 */
package app.cyrilix.de.base.enums.health

import android.content.Context
import app.cyrilix.de.R

enum class CalorieBulk(val value: Short) {

    SMALL(1),
    MEDIUM(2),
    BIG(3);

    companion object {
        /**
         * Throws NoSuchElementException when no size has the given code, such as 0.
         */
        fun fromShort(value: Short) = values().first { bulkMode -> bulkMode.value == value }

        fun toString(context: Context, value: CalorieBulk) = context.getString(
            when(value) {
                SMALL -> R.string.Bulk0
                MEDIUM -> R.string.Bulk1
                BIG -> R.string.Bulk2
            }
        )
    }
}
