package app.cyrilix.de.base.utils

import android.text.TextWatcher
import android.view.LayoutInflater
import android.widget.EditText

import androidx.annotation.LayoutRes
import androidx.core.widget.doAfterTextChanged

import app.cyrilix.de.R
import app.cyrilix.de.base.widgets.SPLFormElement

import com.thejuki.kformmaster.helper.FormBuildHelper
import com.thejuki.kformmaster.helper.FormViewRenderer

/**
 * Draws the form's SPLFormElement (noTitleTextArea) as a multi-line text box without a title:
 * the element's hint is shown and every edit becomes the element's value. layoutID replaces the
 * default layout, which must hold an edit text with id spl_form_text_area.
 */
class CustomViewRenderer(formBuilder: FormBuildHelper, @LayoutRes layoutID: Int?) {

    val viewRenderer = FormViewRenderer(SPLFormElement::class.java, { parent ->
        LayoutInflater.from(parent.context).inflate(layoutID ?: R.layout.layout_spl_form_text_area, parent, false)
    }) { view, element ->
        val editText = view.findViewById<EditText>(R.id.spl_form_text_area)
        (editText.getTag(R.id.spl_form_text_area) as? TextWatcher)?.let { editText.removeTextChangedListener(it) }
        editText.hint = element.hint
        editText.setText(element.value ?: "")
        editText.setTag(R.id.spl_form_text_area, editText.doAfterTextChanged { element.value = it?.toString() })
    }
}
