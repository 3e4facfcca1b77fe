// Stand-in for MaterialEditText 2.1.4: the served library extends android.support.v7 AppCompat classes, and its
// appcompat-v7 22.2.0 is not served. This plain AppCompatEditText draws the floating label (when one is set) above
// the text once there is text, and shows errors in the error colour.
package com.rengwuxian.materialedittext

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

open class MaterialEditText : AppCompatEditText {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private var floatingLabelText: CharSequence? = null
    private var errorColor = Color.RED
    private val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /** The label gets its own space above the text the first time one is set. */
    fun setFloatingLabelText(text: CharSequence?) {
        if (floatingLabelText == null && text != null) {
            setPadding(paddingLeft, paddingTop + (textSize * 0.75f).toInt(), paddingRight, paddingBottom)
        }
        floatingLabelText = text
        invalidate()
    }

    fun setErrorColor(color: Int) {
        errorColor = color
    }

    override fun setError(error: CharSequence?) {
        super.setError(error?.let { SpannableString(it).apply { setSpan(ForegroundColorSpan(errorColor), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) } })
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val label = floatingLabelText
        if (label != null && !text.isNullOrEmpty()) {
            labelPaint.textSize = textSize * 0.75f
            labelPaint.color = currentHintTextColor
            canvas.drawText(label.toString(), scrollX + compoundPaddingLeft.toFloat(), labelPaint.textSize, labelPaint)
        }
    }
}
