/*
 * A Material button that takes its font from an int attribute resolved through TypefaceHelper. It
 * can also show a bitmap as its icon.
 */
package app.cyrilix.de.base.widgets

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.ContextThemeWrapper

import app.cyrilix.de.R
import app.cyrilix.de.base.utils.helpers.TypefaceHelper

import com.google.android.material.button.MaterialButton

class SPLButton : MaterialButton {
    constructor(context: Context) : super(context) {
        initFont(context)
    }
    /**
     * Only this XML constructor wraps the context in AppTheme. The other two pass the given
     * context straight through.
     */
    constructor(context: Context, attrs: AttributeSet) : super(ContextThemeWrapper(context, R.style.AppTheme), attrs) {
        initFont(context, attrs)
    }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initFont(context, attrs)
    }

    private fun initFont(context: Context, attrs: AttributeSet? = null) {
        val arr: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.SPLButton)
        // Index 0 of the SPLButton styleable is read as the font code, defaulting to 0 when it is
        // absent.
        val tfValue: Int = arr.getInt(0, 0)
        if (!isInEditMode) {
            super.setTypeface(TypefaceHelper.getTypeFace(context, tfValue))
            super.setTypeface(typeface)
        }
        arr.recycle()
    }

    /**
     * Replaces any current icon with the bitmap, placed at the start of the text with 16 px
     * between the icon and the text.
     */
    fun setImageBitmap(logo: Bitmap) {
        icon = BitmapDrawable(resources, logo)
        iconGravity = ICON_GRAVITY_TEXT_START
        iconPadding = 16
    }
}
