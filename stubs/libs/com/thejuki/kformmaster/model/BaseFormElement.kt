// Stand-in for KFormMaster's form elements (KFormMaster is not served).
package com.thejuki.kformmaster.model

/** One row of a form, holding a value of type T. */
open class BaseFormElement<T>(var tag: Int = -1) {
    open var value: T? = null
    var title: String? = null
    var hint: String? = null
}

/** A row showing its title and the chosen option; a tap offers the options. */
class FormPickerDropDownElement<T>(tag: Int = -1) : BaseFormElement<T>(tag) {
    var options: List<T>? = null
    var displayValueFor: (T?) -> String? = { it?.toString() }
    var validityCheck: () -> Boolean = { true }
    var displayDivider: Boolean = true
    val isValid: Boolean get() = validityCheck()
}
