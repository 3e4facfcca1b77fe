// Stand-in for the kotlinx.android.synthetic accessors of layout sp0025_events_fr (the Kotlin Android Extensions
// plugin is gone): each finds the view with that id under the receiver.
package kotlinx.android.synthetic.main.sp0025_events_fr.view

import android.view.View
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.cyrilix.de.R
import app.cyrilix.de.base.widgets.segmentedButton.SegmentedButton
import com.google.android.material.imageview.ShapeableImageView

val View.rv: RecyclerView get() = findViewById(R.id.rv)
val View.swipe_refresh_lyt: SwipeRefreshLayout get() = findViewById(R.id.swipe_refresh_lyt)
val View.rbtn_team_a: RadioButton get() = findViewById(R.id.rbtn_team_a)
val View.rbtn_team_b: RadioButton get() = findViewById(R.id.rbtn_team_b)
val View.rbtn_all: RadioButton get() = findViewById(R.id.rbtn_all)
val View.lineups_teams_toggle: SegmentedButton get() = findViewById(R.id.lineups_teams_toggle)
val View.big_avatar_lyt: View get() = findViewById(R.id.big_avatar_lyt)
val View.big_avatar_img: ShapeableImageView get() = findViewById(R.id.big_avatar_img)
