/*
 * Turns a JSONArray of category objects into rows for an AdapterView. Each row shows the object's
 * "Title" and an image that Shared loads from its "Icon64" path. getView inflates a layout only
 * when no recycled row is passed in. Otherwise it reuses the row's views through the holder kept
 * in the row's tag.
 */
package app.cyrilix.de.base.view.rows

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import app.cyrilix.de.R
import app.cyrilix.de.base.Shared

import org.json.JSONArray

class GVRBaseGroupCategory(val context: Context, private val items: JSONArray) : BaseAdapter() {

    /**
     * Looks up the two child views once per inflated row, so recycled rows skip findViewById.
     */
    private class BaseCategoryHolder(row: View) {
        var lbTitle: TextView = row.findViewById<TextView>(R.id.txtTitle)
        var imgIcon: ImageView = row.findViewById<ImageView>(R.id.imgIcon)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {

        val row: View
        val holder: BaseCategoryHolder

        if (convertView == null) {
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            row = inflater.inflate(R.layout.gvr_base_group_category, null)
            holder = BaseCategoryHolder(row)
            // Recycled rows come back as convertView, and the else branch casts this tag back to
            // the holder.
            row.tag = holder
        } else {
            row = convertView
            holder = convertView.tag as BaseCategoryHolder
        }

        val category = items.optJSONObject(position)
        holder.lbTitle.text = category.optString("Title")

        val shared = Shared.instance(context)
        // Icon paths are app-relative ("~/..."), resolve them against the content host
        shared.loadImage(category.optString("Icon64").replace("~/", "https://www.content-host.example/"), holder.imgIcon)
        return row
    }

    override fun getItem(position: Int): Any {
        return items.optJSONObject(position)
    }

    override fun getItemId(position: Int): Long {
        val category = items.optJSONObject(position)
        // optLong returns 0 when "BaseGroupId" is missing or not numeric, so such rows all share
        // id 0.
        return category.optLong("BaseGroupId")
    }

    override fun getCount(): Int {
        return items.length()
    }
}
