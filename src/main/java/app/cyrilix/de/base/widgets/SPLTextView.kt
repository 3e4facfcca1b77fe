package app.cyrilix.de.base.widgets

import android.content.Context
import android.util.AttributeSet

import app.cyrilix.de.R
import app.cyrilix.de.base.utils.helpers.TypefaceHelper

import com.google.android.material.textview.MaterialTextView

/**
 * Material text view whose typeface comes from the first attribute of the SPLTextView styleable,
 * read as an int and passed to TypefaceHelper.
 */
class SPLTextView : MaterialTextView {
    constructor(context: Context) : super(context) {
        initFont(context)
    }
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initFont(context,attrs)
    }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initFont(context,attrs)

    }

    /**
     * With no attrs the value falls back to 0. The font is not loaded in the layout editor, and
     * the typed array is recycled afterwards either way.
     */
    private fun initFont(context: Context, attrs: AttributeSet? = null) {

        // Typed array
        // Typed array
        val typedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.SPLTextView
        )
        //Get the font family enum value from xml
        val fontEnumValue = typedArray.getInt(0, 0)


        // Typeface
        // Typeface
        if (!isInEditMode) {
            // get the custom font file from asset folder based on enum value from xml
            val customFont = TypefaceHelper.getTypeFace(context, fontEnumValue)
            setTypeface(customFont)

            typeface = typeface
        }

        // Recycle
        typedArray.recycle()
    }
}
