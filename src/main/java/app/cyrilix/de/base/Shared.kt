/*
 * Gives screens one shared helper for loading images with Glide and playing a shake animation. Its
 * companion also holds process-wide sport and team lists and a logo map. instance keeps the first
 * Context it receives and returns that same object on later calls, whatever context they pass, so
 * the helpers always use the first caller's context.
 */
package app.cyrilix.de.base

import android.content.Context
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import app.cyrilix.de.R
import app.cyrilix.de.base.model.cups.APISportInfo
import app.cyrilix.de.base.model.onstreet.OSSportInfo
import app.cyrilix.de.base.model.onstreet.OSTeamInfo
import com.bumptech.glide.Glide

class Shared(val context: Context) {

    companion object {

        private var _shared: Shared? = null
        fun instance(context: Context): Shared {

            if (_shared == null) {

                _shared = Shared(context)
            }

            return _shared!!
        }

        var apiSportsList = listOf<APISportInfo>()
        /**
         * Mutable map shared by every caller in the process; entries stay until replaced.
         */
        var apiLogos = HashMap<String, String>()

        var sportsList = listOf<OSSportInfo>()
        var myTeamsList = listOf<OSTeamInfo>()

    }

    fun loadImage(url: String, imageView: ImageView) {
        // Shows the team placeholder until Glide has loaded the image.
        Glide.with(context).load(url).placeholder(R.mipmap.ic_cups_team)
            .into(imageView)
    }

    fun shake(view: View) {
        view.startAnimation(
            AnimationUtils.loadAnimation(
                context, R.anim.shake_anime
            ),
        )
    }


}
