package app.cyrilix.de.base.view.extension

import android.util.Patterns

/**
 * Link names (unique user and team names) use Latin letters, digits, "_" and "."; person names
 * use letters of any script, spaces, "'", "-" and ".".
 */
private val linknameChars = Regex("[A-Za-z0-9_.]")
private val personnameChars = Regex("[\\p{L}\\p{M} '.-]")

fun String.isValidEmail(): Boolean = Patterns.EMAIL_ADDRESS.matcher(this).matches()

fun String.isValidWebUrl(): Boolean = Patterns.WEB_URL.matcher(this).matches()

fun String.isValidInt(): Boolean = toIntOrNull() != null

fun String.isValidLinkname(): Boolean = isNotEmpty() && all { linknameChars.matches(it.toString()) }

@JvmName("isValidLinknameOf")
fun isValidLinkname(text: String): Boolean = text.isValidLinkname()

fun String.isValidPersonname(): Boolean = isNotEmpty() && all { personnameChars.matches(it.toString()) }

@JvmName("isValidPersonnameOf")
fun isValidPersonname(text: String): Boolean = text.isValidPersonname()

/**
 * Drops every character a link name may not hold.
 */
fun linknameValidChars(text: String): String = text.filter { linknameChars.matches(it.toString()) }

/**
 * Drops every character a person name may not hold.
 */
fun String.personnameValidChars(): String = filter { personnameChars.matches(it.toString()) }

@JvmName("personnameValidCharsOf")
fun personnameValidChars(text: String): String = text.personnameValidChars()

/**
 * Drops control characters other than line breaks, then keeps the characters from startIndex up
 * to endIndex (both clamped to the text).
 */
fun String.simpleCaptionValidChars(startIndex: Int, endIndex: Int): String {
    val text = filter { it == '\n' || !it.isISOControl() }
    val start = startIndex.coerceIn(0, text.length)
    return text.substring(start, endIndex.coerceIn(start, text.length))
}

/**
 * Persian (۰-۹) and Arabic-Indic (٠-٩) digits become 0-9.
 */
fun String.toEnglishDigits(): String = map {
    when (it) {
        in '\u06F0'..'\u06F9' -> '0' + (it - '\u06F0')
        in '\u0660'..'\u0669' -> '0' + (it - '\u0660')
        else -> it
    }
}.joinToString("")

/**
 * Several line breaks in a row (blank lines between them included) become one.
 */
fun String.removeMultipleEnters(): String = replace(Regex("\\n(\\s*\\n)+"), "\n")

fun String.withoutHtmlTags(): String = replace(Regex("<[^>]*>"), "")

/**
 * "Premier League 2023-2024" gives "Premier League".
 */
fun String.removeDigitsAndDashes(): String = replace(Regex("[0-9-]"), "").trim()
