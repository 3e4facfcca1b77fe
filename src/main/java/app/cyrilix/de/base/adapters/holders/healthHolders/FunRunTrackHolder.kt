/*
 * Binds a fun-run track to a list row, showing its title text and a logo chosen from the track's
 * type id.
 */
package app.cyrilix.de.base.adapters.holders.healthHolders

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.R
import app.cyrilix.de.base.enums.health.FunRunStartType
import app.cyrilix.de.base.model.health.FunRunTrackInfo
import app.cyrilix.de.base.widgets.SPLTextView

import com.google.android.material.imageview.ShapeableImageView

import org.json.JSONException

class FunRunTrackHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val ivLogo  : ShapeableImageView = itemView.findViewById(R.id.iv_item_logo)
    private val tvTitle : SPLTextView        = itemView.findViewById(R.id.tv_item_name)

    fun bind(context: Context, item: FunRunTrackInfo) {

        try {

            // The integer trackTypeId is turned into a FunRunStartType. Inside apply that value is
            // this, and it picks the logo through the same getLogoId used for start-type rows, so
            // tracks of a type share that type's logo.
            FunRunStartType.fromInt(item.trackTypeId).apply {
                ivLogo.setImageResource(FunRunStartType.getLogoId(this))
            }

            tvTitle.text = item.title


        }
        catch (e: JSONException){
            e.printStackTrace()
        }

    }
}
