/*
 * Compound view that inflates a horizontal RecyclerView, attaches a snap helper and fills it
 * through an adapter built over titles. Tapping an item or setting selectedIndex scrolls that item
 * to the centre and marks it selected in the adapter. Taps are then forwarded to the external
 * listener, which must be set before the first tap.
 */
package app.cyrilix.de.base.widgets

import android.content.Context
import android.util.AttributeSet

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.R
import app.cyrilix.de.base.adapters.SPLHorizontalPickerAdapter
import app.cyrilix.de.base.utils.helpers.CustomLinearSnapHelper

class SPLHorizontalPickerView : ConstraintLayout {
    constructor(context: Context) : super(context) {
        inflateView(context)
    }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflateView(context)
    }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflateView(context)
    }

    /**
     * The setter copies into the existing list rather than replacing it, so the list object given
     * to the adapter at construction is the one that changes. It then clears the adapter's
     * selection with -1 before redrawing.
     */
    var titles: MutableList<Any> = mutableListOf()
        @JvmName("changeTitles")
        set(value) {
            field.clear()
            field.addAll(value)
            adapter.selectItemAt(-1)
            adapter.notifyDataSetChanged()
        }
    var selectedIndex: Int = -1
        set(value) {
            field = value
            scrollToItem(value)
        }
    /**
     * Read inside the adapter callback, so a tap before setListener fails on the uninitialised
     * lateinit.
     */
    @set:JvmName("changeListener")
    lateinit var listener: SPLHorizontalPickerAdapter.SPLHorizontalPickerListener

    /**
     * Copies values, so later changes to the caller's list do not reach the picker.
     */
    fun setTitles(values: List<Any>) {
        titles = values.toMutableList()
    }

    fun setListener(listener: SPLHorizontalPickerAdapter.SPLHorizontalPickerListener) {
        this.listener = listener
    }

    private lateinit var adapter: SPLHorizontalPickerAdapter
    private lateinit var layoutManager: LinearLayoutManager

    private fun inflateView(context: Context) {
        inflate(context, R.layout.layout_spl_horizontal_picker_view, this)
        initComponents()
    }

    /**
     * The titles initializer has already run by now, so the adapter receives that list rather than
     * null.
     */
    private fun initComponents() {
        layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = RecyclerView.HORIZONTAL
        adapter = SPLHorizontalPickerAdapter(context, titles, object: SPLHorizontalPickerAdapter.SPLHorizontalPickerListener {
            override fun onClick(title: String, position: Int) {
                selectedIndex = position
                scrollToItem(selectedIndex)
                listener.onClick(title, position)
            }
        })
        rootView.findViewById<RecyclerView>(R.id.horizontal_picker_view_list).layoutManager = layoutManager
        CustomLinearSnapHelper(context).attachToRecyclerView(rootView.findViewById(R.id.horizontal_picker_view_list))
        rootView.findViewById<RecyclerView>(R.id.horizontal_picker_view_list).adapter = adapter
    }

    /**
     * Centres the item: with a list width of 1080 and an item width of 200, the offset is 540 −
     * 100 = 440. The item width comes from the first view with the item id found from the root
     * view. Before layout the width is 0, so neither the scroll nor the selection happens.
     */
    private fun scrollToItem(index: Int) {
        val viewWidth = rootView.findViewById<RecyclerView>(R.id.horizontal_picker_view_list).width
        if (viewWidth > 0) {
            val itemWidth = rootView.findViewById<ConstraintLayout>(R.id.horizontal_picker_view_item).width
            layoutManager.scrollToPositionWithOffset(index, (viewWidth / 2) - (itemWidth / 2))
            adapter.selectItemAt(index)
        }
    }
}
