/*
 * Holds a regex matching a hash sign followed by non-punctuation characters.
 */
@file:JvmName("SPLAutoLinkTextViewKt")

package app.cyrilix.de.base.widgets

const val PERSIAN_HASHTAG_REGEX = "#[^\\s!@#\$%^&*()=+./,\\[{\\]};:'\"?><]+"
