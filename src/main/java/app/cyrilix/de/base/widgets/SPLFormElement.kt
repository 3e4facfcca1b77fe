/*
 * Form element type holding a String value; its tag defaults to -1.
 */
package app.cyrilix.de.base.widgets

import com.thejuki.kformmaster.model.BaseFormElement

class SPLFormElement(tag: Int = -1) : BaseFormElement<String>(tag)
