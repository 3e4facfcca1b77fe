/*
 * Base holder for the SP0021 user lists. bind stores the context, row data, list type, listener
 * and position, then calls initViews. Subclasses override initViews to fill their views from those
 * fields.
 */
package app.cyrilix.de.base.adapters.holders.sp0021ListHolder

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.base.adapters.SP0021Adapter
import app.cyrilix.de.base.enums.UserListType
import app.cyrilix.de.base.model.SP0021ResultInfo

open class SP0021BaseItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    internal lateinit var context: Context
    internal lateinit var info: SP0021ResultInfo
    internal var listener: SP0021Adapter.UsersClickListener? = null
    internal var index: Int = 0
    internal lateinit var holderType: UserListType

    protected open fun initViews() {

    }

    fun bind(context: Context, type: UserListType, obj: SP0021ResultInfo, listener: SP0021Adapter.UsersClickListener?, index: Int) {
        this.context = context
        info = obj
        holderType = type
        this.listener = listener
        this.index = index
        // initViews runs last because overrides read the lateinit fields, and reading them before
        // the first bind throws.
        initViews()
    }
}
