package app.cyrilix.de.base.utils.helpers

import android.view.View

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * Menu sheets that slide up from the bottom of a CoordinatorLayout. The sheet starts hidden; a
 * dim view behind it shows while the sheet is open, and a tap on it hides the sheet.
 */
class BottomSheetHelper(private val sheet: View) {

    fun setupBottomSheet(dimView: View): BottomSheetBehavior<View> {
        // A sheet declared without app:layout_behavior gets the behaviour here.
        val params = sheet.layoutParams
        if (params is CoordinatorLayout.LayoutParams && params.behavior == null) {
            params.behavior = BottomSheetBehavior<View>()
        }
        val behavior = BottomSheetBehavior.from(sheet)
        behavior.isHideable = true
        behavior.skipCollapsed = true
        behavior.state = BottomSheetBehavior.STATE_HIDDEN
        dimView.visibility = View.GONE
        dimView.setOnClickListener { behavior.state = BottomSheetBehavior.STATE_HIDDEN }
        behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                dimView.visibility = if (newState == BottomSheetBehavior.STATE_HIDDEN) View.GONE else View.VISIBLE
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })
        return behavior
    }
}
