// Stand-in for the kotlinx.android.synthetic accessors of layout activity_register_wizard (the Kotlin Android
// Extensions plugin is gone): finds the view with that id in the activity.
package kotlinx.android.synthetic.main.activity_register_wizard

import android.app.Activity
import androidx.viewpager.widget.ViewPager
import app.cyrilix.de.R

val Activity.pager: ViewPager get() = findViewById(R.id.pager)
