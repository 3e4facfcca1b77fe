/*
 * Maps one of four integer style constants to a Roboto font from the app's assets, and each call
 * loads a new Typeface from the asset file.
 */
package app.cyrilix.de.base.utils.helpers

import android.content.Context
import android.graphics.Typeface

class TypefaceHelper {
    companion object {
        const val REGULAR = 0
        const val BOLD = 1
        const val BLACK_ITALIC = 2
        const val ITALIC = 3

        /**
         * Any style value outside 0 to 3 falls back to the regular font, exactly as REGULAR does.
         */
        fun getTypeFace(context: Context, style: Int): Typeface {
            return when (style) {
                REGULAR -> Typeface.createFromAsset(context.assets, "fonts/Roboto-Regular.ttf")
                BLACK_ITALIC -> Typeface.createFromAsset(context.assets, "fonts/Roboto-BlackItalic.ttf")
                ITALIC -> Typeface.createFromAsset(context.assets, "fonts/Roboto-Italic.ttf")
                BOLD -> Typeface.createFromAsset(context.assets, "fonts/Roboto-Bold.ttf")
                else -> Typeface.createFromAsset(context.assets, "fonts/Roboto-Regular.ttf")
            }
        }
    }

}
