/*
 * An auto-link text view that applies a font chosen by an XML attribute. It also highlights
 * hashtags, mentions and the custom Persian-hashtag pattern, all in the same color. Each
 * constructor sets the font first and then registers the link modes.
 */
package app.cyrilix.de.base.widgets

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet

import androidx.core.content.ContextCompat

import app.cyrilix.de.R
import app.cyrilix.de.base.utils.helpers.TypefaceHelper

import io.github.armcha.autolink.AutoLinkTextView
import io.github.armcha.autolink.MODE_CUSTOM
import io.github.armcha.autolink.MODE_HASHTAG
import io.github.armcha.autolink.MODE_MENTION

class SPLAutoLinkTextView : AutoLinkTextView {
    constructor(context: Context) : super(context) {
        initFont(context)
        initStyle(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initFont(context, attrs)
        initStyle(context)
    }

    private fun initFont(context: Context, attrs: AttributeSet? = null) {
        val arr: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.SPLAutoLinkTextView)
        // Index 0 of the SPLAutoLinkTextView styleable is read as an int font code, defaulting to
        // 0, and passed to TypefaceHelper.
        val tfValue: Int = arr.getInt(0, 0)
        // The layout editor skips the helper font.
        if (!isInEditMode) {
            super.setTypeface(TypefaceHelper.getTypeFace(context, tfValue))
            super.setTypeface(typeface)
        }
        arr.recycle()
    }

    private fun initStyle(context: Context) {
        // The custom mode matches PERSIAN_HASHTAG_REGEX, so its matches are drawn in
        // customModeColor.
        addAutoLinkMode(MODE_HASHTAG, MODE_MENTION, PERSIAN_HASHTAG_MODE)
        hashTagModeColor = ContextCompat.getColor(context, R.color.slc_ic10)
        mentionModeColor = ContextCompat.getColor(context, R.color.slc_ic10)
        customModeColor = ContextCompat.getColor(context, R.color.slc_ic10)
    }

    companion object {
        val PERSIAN_HASHTAG_MODE: MODE_CUSTOM = MODE_CUSTOM(PERSIAN_HASHTAG_REGEX)
    }
}
