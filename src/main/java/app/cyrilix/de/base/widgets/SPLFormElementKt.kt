/*
 * Form-builder extension that creates an SPLFormElement, applies init to it, registers it with
 * addFormElement and casts the result back.
 */
@file:JvmName("SPLFormElementKt")

package app.cyrilix.de.base.widgets

import com.thejuki.kformmaster.helper.FormBuildHelper

fun FormBuildHelper.noTitleTextArea(
    tag: Int = -1,
    init: SPLFormElement.() -> Unit
): SPLFormElement =
    addFormElement(SPLFormElement(tag).apply(init)) as SPLFormElement
