// Stand-in for the kotlinx.android.synthetic accessors of layout clr0005_fr (the Kotlin Android Extensions plugin
// is gone): each finds the view with that id under the receiver.
package kotlinx.android.synthetic.main.clr0005_fr.view

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import app.cyrilix.de.R
import com.google.android.material.tabs.TabLayout

val View.view_pager: ViewPager2 get() = findViewById(R.id.view_pager)
val View.tab_lyt: TabLayout get() = findViewById(R.id.tab_lyt)
val View.clr0005_back_btn: View get() = findViewById(R.id.clr0005_back_btn)
val View.clr0005_share_btn: View get() = findViewById(R.id.clr0005_share_btn)
val View.vReceived: View get() = findViewById(R.id.vReceived)
val View.vBurned: View get() = findViewById(R.id.vBurned)
