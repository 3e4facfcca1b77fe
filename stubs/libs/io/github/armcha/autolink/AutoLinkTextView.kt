// Stand-in for AutoLinkTextView (io.github.armcha.autolink, not served): whenever text is set, the matches of the
// added modes (hashtags, mentions, custom patterns) are coloured and made clickable.
package io.github.armcha.autolink

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView

/** A kind of link; its patterns say what text it matches. */
abstract class Mode(internal vararg val patterns: String)

object MODE_HASHTAG : Mode("#\\w+")
object MODE_MENTION : Mode("@\\w+")
class MODE_CUSTOM(vararg regex: String) : Mode(*regex)

/** One link found in the text. */
class AutoLinkItem internal constructor(val mode: Mode, val originalText: String, val startPoint: Int, val endPoint: Int)

open class AutoLinkTextView : AppCompatTextView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    // TextView's constructor sets text before these fields are initialised: modes stay null until added, and
    // relink falls back to the text shown when rawText was not kept.
    private var modes: MutableList<Mode>? = null
    private var rawText: CharSequence? = null
    private var onClick: ((AutoLinkItem) -> Unit)? = null

    var hashTagModeColor: Int = Color.BLUE
        set(value) { field = value; relink() }
    var mentionModeColor: Int = Color.BLUE
        set(value) { field = value; relink() }
    var customModeColor: Int = Color.BLUE
        set(value) { field = value; relink() }

    fun addAutoLinkMode(vararg modes: Mode) {
        (this.modes ?: mutableListOf<Mode>().also { this.modes = it }).addAll(modes)
        movementMethod = LinkMovementMethod.getInstance()
        relink()
    }

    fun onAutoLinkClick(body: (AutoLinkItem) -> Unit) {
        onClick = body
    }

    private fun relink() {
        if (modes != null) text = rawText ?: text
    }

    private fun colorOf(mode: Mode) = when (mode) {
        MODE_HASHTAG -> hashTagModeColor
        MODE_MENTION -> mentionModeColor
        else -> customModeColor
    }

    override fun setText(text: CharSequence?, type: BufferType?) {
        val modes = modes
        rawText = text
        if (modes == null || text == null) return super.setText(text, type)
        val linked = SpannableString(text)
        val taken = BooleanArray(text.length)
        for (mode in modes) for (pattern in mode.patterns) for (match in Regex(pattern).findAll(text)) {
            val range = match.range
            if (range.any { taken[it] }) continue
            range.forEach { taken[it] = true }
            val item = AutoLinkItem(mode, match.value, range.first, range.last + 1)
            val color = colorOf(mode)
            linked.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    onClick?.invoke(item)
                }

                override fun updateDrawState(paint: TextPaint) {
                    paint.color = color
                }
            }, item.startPoint, item.endPoint, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            linked.setSpan(ForegroundColorSpan(color), item.startPoint, item.endPoint, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        super.setText(linked, BufferType.SPANNABLE)
    }
}
