/*
 * Binds one fun-run start type option to a list row. FunRunStartType helpers turn the enum value
 * into a drawable id and a string id, and these fill the logo and the title.
 */
package app.cyrilix.de.base.adapters.holders.healthHolders

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.R
import app.cyrilix.de.base.enums.health.FunRunStartType
import app.cyrilix.de.base.widgets.SPLTextView

import com.google.android.material.imageview.ShapeableImageView

import org.json.JSONException

class FunRunStartTypeHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val ivLogo  : ShapeableImageView = itemView.findViewById(R.id.iv_item_logo)
    private val tvTitle : SPLTextView        = itemView.findViewById(R.id.tv_title)

    fun bind(context: Context, item: FunRunStartType) {

        try {

            ivLogo.setImageResource(FunRunStartType.getLogoId(item))
            // getText resolves the string resource through the given context, so the title follows
            // that context's current locale and configuration.
            tvTitle.text = context.resources.getText(FunRunStartType.getStringId(item))

        }
        catch (e: JSONException){
            e.printStackTrace()
        }

    }
}
