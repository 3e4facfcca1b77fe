/*
 * Backs a searchable sports picker whose rows are Int section markers mixed with OSSportInfo
 * items. pushSports stores the full list, the Filter narrows it by a case-insensitive substring of
 * linkName, and updateList rebuilds the rows as a selected header, the selected sports, an
 * unselected header and the remaining filtered sports. A tap toggles a sport in selectedSports, or
 * passes it to singleSportPickListener instead when one is set. addSelectedList reads
 * filteredSports, so it only finds sports already pushed.
 */
package app.cyrilix.de.base.adapters.onstreet

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView
import app.cyrilix.de.R
import app.cyrilix.de.base.adapters.holders.onstreetHolders.OSSportItemHolder
import app.cyrilix.de.base.adapters.holders.onstreetHolders.OSSportSectionHolder
import app.cyrilix.de.base.model.onstreet.OSSportInfo
import java.util.Locale

class InterestedSportsAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {

    companion object {
        /**
         * View types double as the row markers stored in listItems: 0 for a sport row, 1 and 2 for
         * the two section headers.
         */
        private const val NORMAL_ITEM = 0
        const val SELECTED_SPORTS_SECTION = 1
        const val UNSELECTED_SPORTS_SECTION = 2
    }

    private val selectedSports = mutableListOf<OSSportInfo>()
    private var filteredSports: List<OSSportInfo> = mutableListOf()
    private var allSports = mutableListOf<OSSportInfo>()
    /**
     * Flattened rows handed to RecyclerView, holding Int markers and OSSportInfo entries;
     * updateList rebuilds it whole.
     */
    private val listItems = mutableListOf<Any>()
    var singleSportPickListener: OnSportClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        lateinit var holder: RecyclerView.ViewHolder
        // Only type 0 gets a sport row; any other type, meaning both headers, gets the section
        // layout.
        if (viewType == NORMAL_ITEM) {
            val view = LayoutInflater.from(context).inflate(R.layout.sport_item_layout, parent, false)
            holder = OSSportItemHolder(view)
        } else {
            val view = LayoutInflater.from(context).inflate(R.layout.sport_section_layout, parent, false)
            holder = OSSportSectionHolder(view)
        }
        return holder
    }

    override fun getItemViewType(position: Int): Int {
        // An Int marker returns itself (1 or 2); a sport falls back to 0, the sport row type.
        return listItems[position] as? Int ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is OSSportItemHolder) {
            val info = listItems[position] as OSSportInfo
            val viewHolder = holder as OSSportItemHolder?
            viewHolder!!.bind(context, info)
            // Start and end padding come from dimension resources, truncated to whole pixels, and
            // are set on each bind so recycled rows get the same values.
            val start = context.resources.getDimension(R.dimen.space_7).toInt()
            val end = context.resources.getDimension(R.dimen.space_3).toInt()
            viewHolder.parentLyt.setPaddingRelative(start, 0, end, 0)
            viewHolder.parentLyt.setOnClickListener {
                // With a single-pick listener the tap is only forwarded and selection is
                // untouched; otherwise the sport is toggled in selectedSports by equality, with
                // isSelected kept in step.
                if (singleSportPickListener != null) {
                    singleSportPickListener?.onSportClick(info)
                } else {
                    if (selectedSports.contains(info)) {
                        info.isSelected = false
                        selectedSports.remove(info)
                    } else {
                        info.isSelected = true
                        selectedSports.add(info)
                    }
                }
                // Rebuild after every tap so a selected sport moves from the lower block into the
                // section above, or back.
                updateList()
            }
        } else if (holder is OSSportSectionHolder) {
            // Marker 1 labels the selected block; marker 2, the only other header, labels the
            // all-sports block.
            if (listItems[position] == SELECTED_SPORTS_SECTION) {
                holder.sectionNameTv.text = context.getString(R.string.OS0002MyInterestSportsSection)
            } else {
                holder.sectionNameTv.text = context.getString(R.string.OS0002AllSportsSection)
            }
        }
    }

    override fun getItemCount(): Int {
        return listItems.size
    }

    override fun getFilter(): Filter {
        return object : Filter() {

            /**
             * Runs off the main thread, as Filter does; an empty query returns allSports itself,
             * otherwise a new list of sports whose linkName contains the query, both lowercased
             * with the default locale, e.g. query "Ball" matches "Football".
             */
            protected override fun performFiltering(charSequence: CharSequence?): FilterResults? {
                val charString = charSequence.toString()
                val filtered: List<OSSportInfo> = if (charString.isEmpty()) {
                    allSports
                } else {
                    val filteredList = mutableListOf<OSSportInfo>()
                    for (item in allSports) {
                        if (item is OSSportInfo) {
                            if (item.linkName.lowercase(Locale.getDefault()).contains(charString.lowercase(Locale.getDefault()))) {
                                filteredList.add(item)
                            }
                        }

                    }
                    filteredList
                }
                val filterResults = FilterResults()
                filterResults.values = filtered

                return filterResults
            }

            override fun convertResultToString(resultValue: Any?): CharSequence {
                return super.convertResultToString(resultValue)
            }

            /**
             * Runs on the main thread; replaces filteredSports and rebuilds, while selected sports
             * stay at the top whatever the query.
             */
            override fun publishResults(charSequence: CharSequence?, filterResults: FilterResults?) {
                filteredSports = filterResults?.values as MutableList<OSSportInfo>
                updateList()
            }
        }
    }

    /**
     * Both headers are always added, even when a block is empty, and selected sports are skipped
     * below so each appears once. Example: selected [A], filtered [A, B, C] gives [1, A, 2, B, C],
     * five rows.
     */
    private fun updateList() {
        listItems.clear()
        listItems.add(SELECTED_SPORTS_SECTION)
        listItems.addAll(selectedSports)
        listItems.add(UNSELECTED_SPORTS_SECTION)
        for (item in filteredSports) {
            if (!selectedSports.contains(item))
                listItems.add(item)
        }
        notifyDataSetChanged()
    }
    /**
     * Returns the backing list itself behind a read-only type, so later toggles show through.
     */
    val selectedList: List<OSSportInfo> get() = selectedSports

    /**
     * Matches by baseGroupsId against the currently filtered sports, not the given objects;
     * entries that are not OSSportInfo are ignored, and each match is flagged and appended.
     */
    fun addSelectedList(selectedSports: List<Any>) {
        for (obj in filteredSports) {
            for (selectedObj in selectedSports) {
                if (selectedObj is OSSportInfo) {
                    if (obj.baseGroupsId == selectedObj.baseGroupsId) {
                        obj.isSelected = true
                        this.selectedSports.add(obj)
                    }
                }
            }
        }
        updateList()
    }

    fun pushSports(sports: List<OSSportInfo>) {
        // The argument must be a MutableList at runtime or the cast fails; the same instance
        // becomes both the full and the filtered list, with no copy.
        allSports = sports as MutableList<OSSportInfo>
        filteredSports = sports
        updateList()
    }

    interface OnSportClickListener {
        fun onSportClick(sport: OSSportInfo)
    }
}
