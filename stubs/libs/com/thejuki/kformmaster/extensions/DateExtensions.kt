// Stand-in for KFormMaster's date extensions.
package com.thejuki.kformmaster.extensions

import org.threeten.bp.DateTimeUtils
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId
import java.util.Date

/** The day this instant falls on in the device's time zone. */
fun Date.toLocalDate(): LocalDate = DateTimeUtils.toInstant(this).atZone(ZoneId.systemDefault()).toLocalDate()
