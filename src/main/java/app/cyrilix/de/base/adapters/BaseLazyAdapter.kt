package app.cyrilix.de.base.adapters

import androidx.recyclerview.widget.RecyclerView

/**
 * Loading rows are represented in objectList by the Int marker -1, which subclasses map to a
 * progress row.
 */
abstract class BaseLazyAdapter(objectList: List<Any>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // The list handed in is kept as the same instance, so the subclass and this class see the same rows.
    internal var objectList: MutableList<Any> = objectList as MutableList<Any>
    private var isLoading: Boolean = false


    open fun isLoading(): Boolean {
        return this.isLoading
    }

    open fun showProgress() {
        if (!isLoading()) {
            val count = itemCount
            isLoading = true
            // The isLoading guard means repeated calls add only one marker per load.
            objectList.add(-1)
            // An adapter that shows one row for an empty list shows the progress in that row's place.
            if (itemCount > count) notifyItemInserted(objectList.size - 1) else notifyItemChanged(objectList.size - 1)
        }
    }

    open fun hideProgress() {
        if (objectList.size > 0) {
            isLoading = false
            // Only the first -1 marker is removed. On an empty list, isLoading is left unchanged.
            val position = objectList.indexOfFirst { it == -1 }
            if (position == -1) {
                return
            }
            val count = itemCount
            objectList.removeAt(position)
            if (itemCount < count) notifyItemRemoved(position) else notifyItemChanged(position)
        }

    }
}
