// Stand-in for KFormMaster's view renderers: how a form shows the elements of one class.
package com.thejuki.kformmaster.helper

import android.view.View
import android.view.ViewGroup
import com.thejuki.kformmaster.model.BaseFormElement

/**
 * Shows the elements of [elementClass] (and its subclasses): [createView] makes a row view, [bindView] fills it
 * from an element (and may write user input back to element.value). Register with
 * FormBuildHelper.registerCustomViewRenderer; the last one registered for a class wins.
 */
class FormViewRenderer<E : BaseFormElement<*>>(
    val elementClass: Class<E>,
    val createView: (parent: ViewGroup) -> View,
    val bindView: (view: View, element: E) -> Unit
)
