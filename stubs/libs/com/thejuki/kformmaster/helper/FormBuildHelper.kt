// Stand-in for KFormMaster's FormBuildHelper and form builders: a form as rows of a RecyclerView.
package com.thejuki.kformmaster.helper

import android.app.AlertDialog
import android.graphics.Color
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.thejuki.kformmaster.model.BaseFormElement
import com.thejuki.kformmaster.model.FormPickerDropDownElement

class FormBuildHelper(private val recyclerView: RecyclerView) {
    private val elements = ArrayList<BaseFormElement<*>>()
    private val renderers = arrayListOf<FormViewRenderer<*>>(textRenderer(), dropDownRenderer())

    private val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = elements.size
        override fun getItemViewType(position: Int) = renderers.indexOf(rendererFor(elements[position]))
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(renderers[viewType].createView(parent)) {}

        @Suppress("UNCHECKED_CAST")
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val element = elements[position]
            (rendererFor(element) as FormViewRenderer<BaseFormElement<*>>).bindView(holder.itemView, element)
        }
    }

    init {
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = adapter
    }

    fun addFormElement(element: BaseFormElement<*>): BaseFormElement<*> {
        elements.add(element)
        adapter.notifyItemInserted(elements.size - 1)
        return element
    }

    fun getElementAtIndex(index: Int): BaseFormElement<*> = elements[index]

    fun registerCustomViewRenderer(renderer: FormViewRenderer<*>) {
        renderers.removeAll { it.elementClass == renderer.elementClass }
        renderers.add(renderer)
        recyclerView.adapter = adapter
        adapter.notifyDataSetChanged()
    }

    private fun rendererFor(element: BaseFormElement<*>): FormViewRenderer<*> = renderers.last { it.elementClass.isInstance(element) }

    /** Any element: an edit field whose text is the element's value. */
    @Suppress("UNCHECKED_CAST")
    private fun textRenderer(): FormViewRenderer<*> = FormViewRenderer(BaseFormElement::class.java, { parent ->
        EditText(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            doAfterTextChanged { (tag as? BaseFormElement<String>)?.value = it?.toString() }
        }
    }) { view, element ->
        val edit = view as EditText
        edit.tag = null
        // Rows drawn by this renderer show only the hint and never the element's title, unlike
        // KFormMaster, whose element views show the title next to the field.
        edit.hint = element.hint
        edit.setText(element.value?.toString())
        edit.tag = element
    }

    /** Drop-down: title above the chosen option's text; a tap lists the options and keeps the one chosen. */
    private fun dropDownRenderer(): FormViewRenderer<*> = FormViewRenderer(FormPickerDropDownElement::class.java, { parent ->
        LinearLayout(parent.context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val pad = (16 * resources.displayMetrics.density).toInt()
            setPadding(pad, pad / 2, pad, pad / 2)
            addView(TextView(context).apply { setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f); setTextColor(Color.GRAY) })
            addView(TextView(context).apply { setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f); setTextColor(Color.BLACK) })
            addView(View(context).apply { setBackgroundColor(Color.LTGRAY) }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2))
        }
    }) { view, element ->
        @Suppress("UNCHECKED_CAST")
        val dropDown = element as FormPickerDropDownElement<Any?>
        val row = view as LinearLayout
        (row.getChildAt(0) as TextView).text = dropDown.title
        (row.getChildAt(1) as TextView).text = dropDown.displayValueFor(dropDown.value)
        row.getChildAt(2).visibility = if (dropDown.displayDivider) View.VISIBLE else View.GONE
        row.setOnClickListener {
            val options = dropDown.options.orEmpty()
            AlertDialog.Builder(row.context)
                .setTitle(dropDown.title)
                .setItems(options.map { dropDown.displayValueFor(it) ?: "" }.toTypedArray()) { _, which ->
                    dropDown.value = options[which]
                    // Only the changed row is redrawn and no value-changed listener is told,
                    // unlike KFormMaster's FormBuildHelper, which reports each value change to the
                    // listener it was given.
                    adapter.notifyItemChanged(elements.indexOf(element))
                }
                .show()
        }
    }
}

/** Builds a form in this RecyclerView: the elements added in [init], in order. */
fun RecyclerView.form(init: FormBuildHelper.() -> Unit): FormBuildHelper = FormBuildHelper(this).apply(init)

fun <T> FormBuildHelper.dropDown(tag: Int = -1, init: FormPickerDropDownElement<T>.() -> Unit): FormPickerDropDownElement<T> {
    val element = FormPickerDropDownElement<T>(tag).apply(init)
    addFormElement(element)
    return element
}
