package app.cyrilix.de.base.utils

import android.text.Editable
import android.text.TextWatcher

import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatEditText

import app.cyrilix.de.R
import app.cyrilix.de.base.widgets.SPLFormElement

import com.github.vivchar.rendererrecyclerviewadapter.ViewRenderer
import com.thejuki.kformmaster.helper.FormBuildHelper
import com.thejuki.kformmaster.view.FormViewFinder

/**
 * Draws the form's SPLFormElement (noTitleTextArea) as a multi-line text box without a title:
 * the element's hint is shown and every edit becomes the element's value. layoutID replaces the
 * default layout, which must hold an edit text with id spl_form_text_area.
 */
class CustomViewRenderer(formBuilder: FormBuildHelper, @LayoutRes layoutID: Int?) {

    val viewRenderer: ViewRenderer<SPLFormElement, FormViewFinder> =
        ViewRenderer(layoutID ?: R.layout.layout_spl_form_text_area, SPLFormElement::class.java) { model, finder, _ ->
            val editText = finder.find<AppCompatEditText>(R.id.spl_form_text_area)
            // A recycled row still carries the watcher of the element it showed before.
            (editText.tag as? TextWatcher)?.let { editText.removeTextChangedListener(it) }
            editText.hint = model.hint
            editText.setText(model.value ?: "")
            val watcher = object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    model.value = s?.toString()
                }
            }
            editText.addTextChangedListener(watcher)
            editText.tag = watcher
        }
}
