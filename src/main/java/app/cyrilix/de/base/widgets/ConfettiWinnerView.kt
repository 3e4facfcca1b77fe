/*
 * A ConstraintLayout that shows a winner banner and fires confetti through KonfettiView. Every
 * constructor inflates the same layout, so the child views exist whichever way the view is
 * created. Calling start fills in the logo, header and title, wires the click handlers and fires
 * the first burst. Tapping the logo fires another burst. Tapping the inner view hides the whole
 * widget only if dismissOnViewClick is true at the moment of the tap.
 */
package app.cyrilix.de.base.widgets

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.cyrilix.de.R
import java.util.concurrent.TimeUnit
import nl.dionsegijn.konfetti.core.Party
import nl.dionsegijn.konfetti.core.Position
import nl.dionsegijn.konfetti.core.emitter.Emitter
import nl.dionsegijn.konfetti.core.models.Shape
import nl.dionsegijn.konfetti.xml.KonfettiView

class ConfettiWinnerView : ConstraintLayout {
    /**
     * The generated setter is renamed because Kotlin would otherwise emit a
     * setDismissOnViewClick(boolean) that clashes on the JVM with the explicit method below.
     */
    @set:JvmName("changeDismissOnViewClick")
    var dismissOnViewClick = false;

    /**
     * The flag is read inside the click listener, not captured at start, so it can be changed
     * before or after start.
     */
    fun setDismissOnViewClick(dismiss: Boolean) {
        dismissOnViewClick = dismiss
    }

    private fun inflateView(context: Context){
        inflate(context, R.layout.layout_confetti_winner_view, this)
    }

    constructor(context: Context) : super(context) {
        inflateView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflateView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflateView(context)
    }

    fun start(logo: Bitmap, title: String) {
        // rootView is the top of the hierarchy this view belongs to, so these id lookups search
        // from there, not only among this widget's children.
        rootView.findViewById<SPLButton>(R.id.ivLogo).setImageBitmap(logo)
        rootView.findViewById<SPLTextView>(R.id.tvHeader).text = "*** WINNER ***"
        rootView.findViewById<SPLTextView>(R.id.tvTitle).text = title

        // repeat the confetti when the logo is clicked
        rootView.findViewById<SPLButton>(R.id.ivLogo).setOnClickListener {
            startConfetti()
        }
        // If user clicks on winnerView -> hide it when dismissOnViewClick is set
        rootView.findViewById<ConstraintLayout>(R.id.view).setOnClickListener {
            // The unqualified visibility is this widget's own visibility, so GONE hides the whole
            // banner and removes it from layout.
            if(dismissOnViewClick) { visibility = View.GONE }
        }
        startConfetti()
    }

    // region Start: build confetti
    private fun startConfetti() {
        // Pieces launch at speeds from 0 to 30 in every direction (spread 360), starting from the
        // top edge at the horizontal centre. The emitter runs for 200 ms and stops after 200
        // pieces. The drawable is tinted with each listed colour, and !! throws if the drawable
        // cannot be loaded.
        rootView.findViewById<KonfettiView>(R.id.konfettiView).start(
            Party(
                speed = 0f,
                maxSpeed = 30f,
                damping = 0.9f,
                spread = 360,
                colors = listOf(0xffffff, 0x00ff00, 0xff0000, 0x0000ff),
                position = Position.Relative(0.5, 0.0),
                emitter = Emitter(duration = 200, TimeUnit.MILLISECONDS).max(200),
                shapes = listOf(
                    Shape.DrawableShape(
                        drawable = ContextCompat.getDrawable(context, R.drawable.ic_confetti)!!,
                        tint = true
                    )
                )
            )
        )
    }
    // endregion End: build confetti
}
