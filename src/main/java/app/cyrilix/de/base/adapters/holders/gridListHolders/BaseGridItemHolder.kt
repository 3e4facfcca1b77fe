/*
 * Shared base holder for grid post cells; its bind is empty, so subclasses must override it to
 * show anything.
 */
package app.cyrilix.de.base.adapters.holders.gridListHolders

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.base.model.PostInfo

open class BaseGridItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView){

    open fun bind(context: Context, postInfo: PostInfo){

    }
}
