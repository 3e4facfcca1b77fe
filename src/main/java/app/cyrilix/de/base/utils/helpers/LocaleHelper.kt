package app.cyrilix.de.base.utils.helpers

import android.content.Context
import android.content.res.Configuration

import app.cyrilix.de.base.enums.Language

import java.util.Locale

/**
 * Applies one of the Language values to a context: the returned context loads resources in that
 * language. Values are resource qualifiers, so "pt-rBR" means language "pt", region "BR".
 */
object LocaleHelper {

    fun setLocale(context: Context, language: String?): Context {
        val locale = toLocale(if (language.isNullOrEmpty()) Language.english.value else language)
        Locale.setDefault(locale)
        val config = Configuration(context.resources.configuration)
        config.setLocale(locale)
        config.setLayoutDirection(locale)
        return context.createConfigurationContext(config)
    }

    private fun toLocale(language: String): Locale {
        val parts = language.split("-r")
        return if (parts.size == 2) Locale(parts[0], parts[1]) else Locale(language)
    }
}
