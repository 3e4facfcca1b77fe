/*
 * Displays OSNewsInfo entries as news rows, alongside an empty-state message row and progress
 * rows, chosen by the numeric codes that getItemViewType returns. onCreateViewHolder maps those
 * codes to layouts: -2 is the empty row, -1 covers non-news elements, and -3 marks news and
 * reaches the else branch. Binding gives each news row its item, its position, the optional click
 * listener and the isAdmin flag. The empty row is given a localized message instead.
 */
package app.cyrilix.de.base.adapters.onstreet

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.cyrilix.de.R
import app.cyrilix.de.base.adapters.BaseLazyAdapter
import app.cyrilix.de.base.adapters.holders.EmptyListHolder
import app.cyrilix.de.base.adapters.holders.ProgressHolder
import app.cyrilix.de.base.adapters.holders.onstreetHolders.OSNewsItemHolder
import app.cyrilix.de.base.model.onstreet.OSNewsInfo

class OSNewsAdapter(
    private val context: Context, var news: List<Any>, val isAdmin: Boolean
) :  BaseLazyAdapter(news){
    /**
     * May be null. It is passed as-is to each news holder at bind time, so setting it later
     * affects only rows bound afterwards.
     */
    var onNewsClickListener: OnNewsClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(context)
            return when (viewType) {
                -2 -> {
                    val mView: View =
                        inflater.inflate(
                            R.layout.list_empty_row_item,
                            parent,
                            false
                        )
                    EmptyListHolder(mView)
                }
                -1 -> {
                    val mView: View =
                        inflater.inflate(
                            R.layout.layout_load_more_items_progress,
                            parent,
                            false
                        )
                    ProgressHolder(mView)
                }
                else -> {
                    val mView: View = LayoutInflater.from(context)
                        .inflate(
                            R.layout.os_news_list_item,
                            parent,
                            false
                        )
                    OSNewsItemHolder(mView)
                }
            }
        }

        /**
         * Progress rows need no data, so only news and empty holders are filled here.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is OSNewsItemHolder) {
                holder.bind(
                    news[position] as OSNewsInfo, position, onNewsClickListener,
                    isAdmin
                )
            } else if (holder is EmptyListHolder) {
                val emptyText: String =
                    context.resources.getString(R.string.OS0005VCEmptyListMessagePlayer)
                holder.emptyTitle.text = emptyText
            }
        }

        override fun getItemViewType(position: Int): Int {
            return when {
                // The empty check has to come first: getItemCount reports one row for an empty
                // list, and news[position] would throw on it.
                news.isEmpty() -> {
                    -2
                }
                news[position] is OSNewsInfo -> {
                    -3
                }
                else -> -1
            }
        }

        override fun getItemCount(): Int {
            var itemCount = news.size
            // Reports one row for an empty list when isLoading() is false, so the empty message
            // shows. An empty list while loading shows no rows.
            if (news.size <= 0 && !isLoading()) {
                itemCount = 1
            }
            return itemCount
        }

        interface OnNewsClickListener {
            fun onNewsClicked(news: OSNewsInfo, position: Int)
        }
}
