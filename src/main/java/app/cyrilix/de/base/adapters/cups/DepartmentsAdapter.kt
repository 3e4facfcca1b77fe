/*
 * Builds the rows for a list that mixes DepartmentInfo objects with other entries. getItemViewType
 * classifies each entry: a DepartmentInfo becomes a department row, or a video row when its action
 * is 1, and any other object becomes a load-more progress row. onCreateViewHolder inflates the
 * layout for that type, and onBindViewHolder fills it by checking the holder's class. The same
 * list is handed to BaseLazyAdapter. Clicks on department and video rows report the DepartmentInfo
 * and its position to the listener.
 */
package app.cyrilix.de.base.adapters.cups

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.cyrilix.de.R
import app.cyrilix.de.base.adapters.BaseLazyAdapter
import app.cyrilix.de.base.adapters.holders.ProgressHolder
import app.cyrilix.de.base.adapters.holders.VideoPlayerHolder
import app.cyrilix.de.base.adapters.holders.cupsHolders.DepartmentItemHolder
import app.cyrilix.de.base.model.cups.DepartmentInfo

class DepartmentsAdapter(private val context: Context,
                         private val departments: MutableList<Any>,
                         private val listener: IDepartmentAdapterListener
) : BaseLazyAdapter(departments){

  companion object {
    private const val DEPARTMENT_VIEW_TYPE = 1
    private const val VIDEO_VIEW_TYPE = 2
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val viewHolder: RecyclerView.ViewHolder =
      when (viewType) {
        DEPARTMENT_VIEW_TYPE -> DepartmentItemHolder(LayoutInflater.from(context).inflate(R.layout.item_layout_cups_department, parent, false))
        VIDEO_VIEW_TYPE -> VideoPlayerHolder(LayoutInflater.from(context).inflate(R.layout.item_layout_video_player, parent, false))
        else -> ProgressHolder(LayoutInflater.from(context).inflate(R.layout.layout_load_more_items_progress, parent, false))
      }

    return viewHolder
  }

  /**
   * A DepartmentInfo with action 1 gives type 2 and with any other action gives 1. Anything else,
   * such as a loading placeholder, gives -1, which falls to the progress branch of
   * onCreateViewHolder.
   */
  override fun getItemViewType(position: Int): Int {
    return if (departments[position] is DepartmentInfo) {
      // action 1 marks the video entry
      if ((departments[position] as DepartmentInfo).action == 1)
        VIDEO_VIEW_TYPE
      else
        DEPARTMENT_VIEW_TYPE
    }
    else
      -1
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

    if (holder is DepartmentItemHolder) {
      val department = departments[position] as DepartmentInfo
      holder.bind(context, department)
      // The position passed to the listener is the one captured when this row was bound.
      holder.itemView.setOnClickListener { listener.onDepartmentClick(department, position) }
    }
    else
      if (holder is VideoPlayerHolder) {
        val department = departments[position] as DepartmentInfo
        // The video row plays a fixed raw resource path instead of data from the entry. The
        // DepartmentInfo is read here only so it can be passed to the click listener.
        holder.bind(context, "raw/qatar2022official.mp4")
        holder.itemView.setOnClickListener { listener.onDepartmentClick(department, position) }
      }
      else
        if (holder is ProgressHolder) {
          holder.progressBar.isIndeterminate = true
        }

  }

  override fun getItemCount(): Int {
    return departments.size
  }

  public interface IDepartmentAdapterListener {
    fun onDepartmentClick(department: DepartmentInfo, position: Int)
  }

}
