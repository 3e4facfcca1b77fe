/*
 * Lists sports in a RecyclerView and narrows them with a text filter that matches each sport's
 * link name, ignoring case. The full list is kept apart from the shown list. Each filter run
 * searches the full list, replaces the shown list with the matches, and redraws every row. Tapping
 * a row passes its sport to the click listener. Padding is set again on every bind, so recycled
 * rows keep the same spacing.
 */
package app.cyrilix.de.base.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable

import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.R
import app.cyrilix.de.base.adapters.holders.onstreetHolders.OSSportItemHolder
import app.cyrilix.de.base.adapters.holders.onstreetHolders.OSSportSectionHolder
import app.cyrilix.de.base.model.onstreet.OSSportInfo

import java.util.Locale

class SportsAdapter(
    private val context: Context,
    private var listItems: List<OSSportInfo> = ArrayList<OSSportInfo>(),
    private var sportClickListener: OnSportClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {
    /**
     * getItemViewType always returns this type, so every row is built as a sport item.
     */
    private val NORMAL_ITEM = 0
    /**
     * Holds the list passed in. publishResults only replaces listItems, so this list stays the
     * source for every filter run.
     */
    private val allItems = listItems

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        if (viewType == NORMAL_ITEM) {
            val sportItemView =
                LayoutInflater.from(context).inflate(R.layout.sport_item_layout, parent, false)
            holder = OSSportItemHolder(sportItemView)

        } else {
            val sportSectionView =
                LayoutInflater.from(context).inflate(R.layout.sport_section_layout, parent, false)
            holder = OSSportSectionHolder(sportSectionView)
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is OSSportItemHolder) {
            // Reads from listItems, which holds only the matches after filtering, so positions
            // refer to the filtered list.
            val sportInfo = listItems[position]
            holder.bind(context, sportInfo)
            val sp5 = context.resources.getDimension(R.dimen.space_7).toInt()
            val sp3 = context.resources.getDimension(R.dimen.space_3).toInt()

            // Start padding comes from space_7 and end padding from space_3. Relative padding
            // swaps the two sides in right-to-left layouts.
            holder.parentLyt.setPaddingRelative(sp5, 0, sp3, 0)

            holder.parentLyt.setOnClickListener {
                sportClickListener.onSportClick(sportInfo)
            }
        }
    }

    override fun getItemCount(): Int {
        return listItems.size
    }

    override fun getItemViewType(position: Int): Int {
        return NORMAL_ITEM
    }

    interface OnSportClickListener {
        fun onSportClick(sport: OSSportInfo)
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            /*
             * Filtering the sports by their link name
             * */
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val value = constraint.toString()
                val results = FilterResults()
                val filteredList: MutableList<OSSportInfo> = mutableListOf()
                // An empty query restores the full list. Example: for the query "Ball", both sides
                // are lowercased, so of the link names "football" and "tennis" only "football" is
                // kept.
                if (value.isEmpty()) {
                    results.values = allItems
                } else {
                    allItems.forEach {
                        if (it.linkName.lowercase(Locale.getDefault())
                                .contains(value.lowercase(Locale.getDefault()))
                        ) {
                            filteredList.add(it)
                        }
                    }
                    results.values = filteredList
                }


                return results
            }

            /*
             * Refreshing the list after filtering
             * */
            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                // Filter calls this on the main thread, so replacing listItems here stays in step
                // with the RecyclerView.
                @Suppress("UNCHECKED_CAST")
                listItems = results?.values as List<OSSportInfo>
                // The whole list is redrawn because the filtered set can differ at any position.
                notifyDataSetChanged()
            }

            /*
             * Converting the searched values to string to be shown
             * */
            override fun convertResultToString(resultValue: Any?): CharSequence {
                return super.convertResultToString(resultValue)
            }
        }
    }
}
