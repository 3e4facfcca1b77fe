// Stand-in for the kotlinx.android.synthetic accessors of layout os0009_fr (the Kotlin Android Extensions plugin
// is gone): each finds the view with that id under the receiver.
package kotlinx.android.synthetic.main.os0009_fr.view

import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.cyrilix.de.R
import de.hdodenhof.circleimageview.CircleImageView

val View.os0009_title: TextView get() = findViewById(R.id.os0009_title)
val View.os0009_subtitle: TextView get() = findViewById(R.id.os0009_subtitle)
val View.avatar_title: TextView get() = findViewById(R.id.avatar_title)
val View.avatar_desc_et: EditText get() = findViewById(R.id.avatar_desc_et)
val View.profile_image: CircleImageView get() = findViewById(R.id.profile_image)
val View.photo_fab: View get() = findViewById(R.id.photo_fab)
val View.back_btn: View get() = findViewById(R.id.back_btn)
val View.skip_btn: View get() = findViewById(R.id.skip_btn)
val View.next_btn: View get() = findViewById(R.id.next_btn)
