package app.cyrilix.de.base.view.extension

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.widget.TextView

import androidx.annotation.ColorInt

import com.google.android.material.snackbar.Snackbar

fun Snackbar.withColor(@ColorInt color: Int): Snackbar = setBackgroundTint(color)

fun Snackbar.withTextColor(@ColorInt color: Int): Snackbar = setTextColor(color)

/**
 * alignment is one of View.TEXT_ALIGNMENT_*.
 */
fun Snackbar.withTextAlign(alignment: Int): Snackbar {
    view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).textAlignment = alignment
    return this
}

/**
 * Sets the parts one after the other as the text: each in its colour (0 keeps the view's colour)
 * and, when given, a Typeface style (Typeface.NORMAL, BOLD, ...).
 */
fun TextView.setAttributedText(vararg parts: Triple<String, Int, Int?>) {
    val builder = SpannableStringBuilder()
    for ((part, color, style) in parts) {
        val start = builder.length
        builder.append(part)
        if (color != 0) {
            builder.setSpan(ForegroundColorSpan(color), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        if (style != null) {
            builder.setSpan(StyleSpan(style), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }
    text = builder
}

fun TextView.setAttributedText(vararg parts: Pair<String, Int>) {
    setAttributedText(*parts.map { Triple<String, Int, Int?>(it.first, it.second, null) }.toTypedArray())
}
