/*
 * Dialog fragment that lists strings in an AlertDialog. It reports the tapped string and its
 * position to the listener, then closes itself.
 */
package app.cyrilix.de.base.widgets

import android.app.Dialog
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

import app.cyrilix.de.R

class SPLPickerView (val title: String = "", val list: MutableList<String>, var initialIndex: Int,
                     private val listener: SPLPickerViewListener)
    : DialogFragment() {

    interface SPLPickerViewListener {
        fun onItemSelectedListener(item: String, index: Int)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = this.requireActivity().layoutInflater.inflate(R.layout.layout_picker_view, null)
        view.findViewById<ListView>(R.id.rv_picker_view).adapter = ArrayAdapter<String>(requireContext(),
            R.layout.item_layout_picker_view, R.id.picker_view_item, list)
        // The listener is called before dismiss, and it receives list[position], the string shown
        // in that row.
        view.findViewById<ListView>(R.id.rv_picker_view).setOnItemClickListener { parent, view, position, id ->
            listener.onItemSelectedListener(list[position], position)
            dismiss()
        }
        val builder = AlertDialog.Builder(requireContext())
        // An empty title leaves the dialog without a title bar.
        if (title.length > 0) {
            builder.setTitle(title)
        }
        builder.setView(view)
        val alertDialog = builder.create()
        return alertDialog
    }
}
