// Stand-in for the kotlinx.android.synthetic accessors of layout os0023_fr (the Kotlin Android Extensions plugin
// is gone): each finds the view with that id under the receiver.
package kotlinx.android.synthetic.main.os0023_fr.view

import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.cyrilix.de.R

val View.os0023_title_tv: TextView get() = findViewById(R.id.os0023_title_tv)
val View.news_desc_et: EditText get() = findViewById(R.id.news_desc_et)
val View.os0023_post_btn: View get() = findViewById(R.id.os0023_post_btn)
val View.os0023_btn_back: View get() = findViewById(R.id.os0023_btn_back)
