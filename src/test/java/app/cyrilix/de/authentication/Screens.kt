package app.cyrilix.de.authentication

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import org.robolectric.shadows.ShadowDialog

/** Lays [root] out on a phone-sized screen, so lists (also in dialogs) bind their rows. */
fun laidOut(root: View): View {
    root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    root.layout(0, 0, 1080, 1920)
    return root
}

/** [root] and every view below it. */
fun views(root: View): List<View> = listOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

/** Taps the shown view whose text is [text] under [root] (or the nearest clickable view holding it). */
fun tap(root: View, text: String) {
    fun find(v: View): View? = when {
        v.visibility != View.VISIBLE -> null
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
        else -> null
    }
    var v: View = find(laidOut(root)) ?: error("\"$text\" is not shown")
    while (!v.isClickable && v.parent is View) v = v.parent as View
    v.performClick()
}

/** The dialog shown last (alert, bottom sheet, date picker). */
val dialog: Dialog get() = ShadowDialog.getLatestDialog() ?: error("no dialog is shown")
