/*
 * Text patterns that DateHelper parses and formats with, published to Java under the DateHelperKt
 * name.
 */
@file:JvmName("DateHelperKt")

package app.cyrilix.de.base.utils.helpers

const val datePattern = "yyyy-MM-dd'T'HH:mm:ss"
const val datePatternFull = "yyyy-MM-dd'T'HH:mm:ss.SSS"

const val DEFAULT_FULL_DATE_FORMAT = "yyyy-MM-dd - HH:mm"
const val DEFAULT_SIMPLE_DATE_FORMAT = "yyyy-MM-dd"
const val DEFAULT_TIME_DATE_FORMAT = "HH:mm"
