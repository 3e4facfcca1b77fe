/*
 * Maps each outdoor activity kind to a short code and to the string, drawable, mipmap and
 * typeface-style resources used to show it. fromInt turns a stored code back into a constant. The
 * four lookup functions use exhaustive when blocks, so a new constant will not compile until every
 * lookup covers it.
 */
package app.cyrilix.de.base.enums.health

import android.graphics.Typeface

import app.cyrilix.de.R

enum class FunRunStartType(val value: Short) {
    RUNNING(1), WALKING(2), HIKING(3), CYCLING(4);

    companion object {
        /**
         * Throws NoSuchElementException when no constant has the given code, for example 0 or 5.
         */
        fun fromInt(value: Short) = FunRunStartType.values().first { it.value == value }

        fun getStringId(type: FunRunStartType) =
            when (type) {
                RUNNING -> R.string.Running
                WALKING -> R.string.Walking
                HIKING -> R.string.Hiking
                CYCLING -> R.string.Cycling
            }

        fun getLogoId(type: FunRunStartType) =
            when (type) {
                RUNNING -> R.drawable.ic_running
                WALKING -> R.drawable.ic_walking
                HIKING -> R.drawable.ic_hiking
                CYCLING -> R.drawable.ic_cycling
            }

        fun getLogoButtonId(type: FunRunStartType) =
            when (type) {
                RUNNING -> R.mipmap.ic_running_button
                WALKING -> R.mipmap.ic_walking_button
                HIKING -> R.mipmap.ic_hiking_button
                CYCLING -> R.mipmap.ic_cycling_button
            }

        fun getFontStyle(type: FunRunStartType) =
            when (type) {
                RUNNING -> Typeface.BOLD_ITALIC
                WALKING -> Typeface.NORMAL
                HIKING -> Typeface.BOLD
                CYCLING -> Typeface.ITALIC
            }
    }
}
