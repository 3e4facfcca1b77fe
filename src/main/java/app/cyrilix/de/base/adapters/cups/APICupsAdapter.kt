/*
 * Drives an expandable list where each group is a category and its children are either
 * APIEventInfo objects or raw JSONObjects describing a tournament. Group and child views are
 * recycled through the view tag, which holds the matching holder. Each bind hands the row's data
 * to its holder and attaches a click listener that reports to ICupsAdapterListener. The listener
 * also supplies the event count shown on each category header. A loading flag is kept for callers,
 * and showProgress and hideProgress are open hooks left empty here.
 */
package app.cyrilix.de.base.adapters.cups

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter

import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.R
import app.cyrilix.de.base.adapters.holders.cupsHolders.APICategoryItemHolder
import app.cyrilix.de.base.adapters.holders.cupsHolders.APIEventItemHolder
import app.cyrilix.de.base.adapters.holders.cupsHolders.APITournamentItemHolder
import app.cyrilix.de.base.model.cups.APICategoryInfo
import app.cyrilix.de.base.model.cups.APIEventInfo

import org.json.JSONObject

open class APICupsAdapter(private val context: Context, private val listener: ICupsAdapterListener, private val list : MutableList<CupsList>): BaseExpandableListAdapter(){
    companion object{
        const val API_TOURNAMENT_VIEW_TYPE = 0
        const val API_EVENT_VIEW_TYPE = 1
    }
    /**
     * Set by loading() and cleared by stopLoading(); within this class only isLoading() reads it.
     */
    private var isLoading: Boolean = false

    open fun isLoading(): Boolean{
        return isLoading
    }

    /**
     * Only clears the flag; it does not call hideProgress.
     */
    open fun stopLoading(){
        isLoading = false
    }

    /**
     * The flag is set before showProgress runs, so an override already sees isLoading() as true.
     */
    open fun loading(){
        isLoading = true
        showProgress()
    }

    open fun showProgress(){
    }

    open fun hideProgress(){

    }

    /**
     * One group. childs may mix APIEventInfo items with JSONObjects that hold a "tournament"
     * object, and it is a var so a group's children can be replaced in place.
     */
    class CupsList(val category: APICategoryInfo, var childs: MutableList<Any>)

    override fun getGroupCount(): Int {
        return list.size
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return list[groupPosition].childs.size
    }

    override fun getGroup(groupPosition: Int): Any {
        return list[groupPosition].category
    }

    override fun getGroupId(groupPosition: Int): Long {
        return list[groupPosition].category.id.toLong()
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        return list[groupPosition].childs[childPosition]
    }

    /**
     * An event uses its own id. Any other child is cast to JSONObject and uses tournament.id, so
     * {"tournament":{"id":17}} gives 17. A child of another type throws ClassCastException, and a
     * missing key throws JSONException.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return when (val child = list[groupPosition].childs[childPosition]) {
            is APIEventInfo -> {
                child.id.toLong()
            }
            else -> {
                (child as JSONObject).getJSONObject("tournament").getLong("id")
            }
        }
    }

    /**
     * The ids come from category, event and tournament ids rather than positions, so the list can
     * match groups by id across data changes.
     */
    override fun hasStableIds(): Boolean {
        return true
    }

    override fun getGroupView(
        groupPosition: Int,
        isExpanded: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        var convertView = convertView
        val holder: APICategoryItemHolder?
        val category = getGroup(groupPosition) as APICategoryInfo
        // A new row stores its holder in the tag, and a recycled row reuses that holder, so every
        // group view must be created in this branch.
        if (convertView == null) {
            val infalInflater =
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertView = infalInflater.inflate(
                R.layout.item_layout_cups_api_category, null
            )

            holder = APICategoryItemHolder(convertView)
            convertView.tag = holder
        } else {
            holder = (convertView.tag as APICategoryItemHolder)
        }
        holder.bind(context, category, listener.getEventCountForCategory(category.id), isExpanded)
        return convertView!!
    }

    override fun getChildType(groupPosition: Int, childPosition: Int): Int {
        return if (getChild(groupPosition, childPosition) is APIEventInfo) {
            API_EVENT_VIEW_TYPE
        } else API_TOURNAMENT_VIEW_TYPE
    }

    /**
     * With two types the list only passes back a convertView of the same type, which keeps the tag
     * casts in getChildView valid.
     */
    override fun getChildTypeCount(): Int {
        return 2
    }

    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        var convertView = convertView
        val type = getChildType(groupPosition, childPosition)
        val child = getChild(groupPosition, childPosition)
        val holder: RecyclerView.ViewHolder?
        if (convertView == null) {
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            if (type == API_EVENT_VIEW_TYPE) {
                convertView = inflater.inflate(R.layout.item_layout_cups_api_event, null)
                holder = APIEventItemHolder(convertView)
                convertView.tag = holder
            } else {
                convertView = inflater.inflate(R.layout.item_layout_cups_api_tournament, null)
                holder = APITournamentItemHolder(convertView)
                convertView.tag = holder
            }
        } else {
            holder = convertView.tag as RecyclerView.ViewHolder
        }
        // Listeners are set on every bind, not only on creation, so a recycled row reports the
        // child it now shows.
        when (type) {
            API_TOURNAMENT_VIEW_TYPE -> {
                (child as JSONObject).let {
                    (holder as APITournamentItemHolder).bind(context, child.getJSONObject("tournament"))
                    holder.itemView.setOnClickListener {
                        // season is read from the child itself, while uniqueTournament is nested
                        // inside its tournament object.
                        listener.onTournamentClick(
                            child.getJSONObject("season"),
                            child.getJSONObject("tournament").getJSONObject("uniqueTournament")
                        )
                    }
                }
            }
            API_EVENT_VIEW_TYPE -> {
                (child as APIEventInfo).let {
                    (holder as APIEventItemHolder).bind(context, child)
                    holder.itemView.setOnClickListener {
                        listener.onEventDetailClick(child)
                    }
                }
            }
        }
        return convertView!!
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    /**
     * Implemented by the caller: clicks on tournament and event rows, plus the count drawn on each
     * category header.
     */
    interface ICupsAdapterListener{
        fun onTournamentClick(season: JSONObject, uniqueTournament: JSONObject)
        fun onEventDetailClick(event: APIEventInfo)
        fun getEventCountForCategory(categoryId: Int): Int
    }

}
