package app.cyrilix.de.base.widgets.segmentedButton

import android.content.Context
import android.util.AttributeSet
import android.widget.RadioButton
import android.widget.RadioGroup

/**
 * A row of RadioButton segments of which one is checked. Lays out horizontally unless the layout
 * sets android:orientation.
 */
class SegmentedButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RadioGroup(context, attrs) {

    init {
        if (attrs?.getAttributeValue(ANDROID_NS, "orientation") == null) {
            orientation = HORIZONTAL
        }
    }

    /**
     * Position of the checked segment among the segments, or null when none is checked.
     */
    val checkedIndex: Int?
        get() = segments().indexOfFirst { it.isChecked }.takeIf { it >= 0 }

    /**
     * listener runs, with this SegmentedButton as receiver, each time another segment gets checked,
     * by a tap or by check(id).
     */
    fun onSegmentChecked(listener: SegmentedButton.(segment: RadioButton) -> Unit) {
        setOnCheckedChangeListener { _, checkedId ->
            findViewById<RadioButton>(checkedId)?.let { listener(this, it) }
        }
    }

    /**
     * A disabled SegmentedButton disables its segments too.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        segments().forEach { it.isEnabled = enabled }
    }

    private fun segments(): List<RadioButton> =
        (0 until childCount).map { getChildAt(it) }.filterIsInstance<RadioButton>()

    private companion object {
        const val ANDROID_NS = "http://schemas.android.com/apk/res/android"
    }
}
