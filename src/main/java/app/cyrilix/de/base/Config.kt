/*
 * Holds app-wide constants and a few derived settings. The default language is read from and
 * written to app preferences. The service addresses are rebuilt on every read from a fixed host
 * unless a JVM property overrides it.
 */
package app.cyrilix.de.base

import app.cyrilix.de.App

class Config {
    companion object {
        const val registerWizardSteps = 6
        const val textAlignment = "left"
        var defaultLanguage: String?
            get() {
                // The key is the enum constant's name, DEFAULT_LANGUAGE, since an enum's toString
                // returns its name; with nothing stored, "en" comes back.
                return App.prefHelper
                    .getString(EnumsAuthDefaultKey.DEFAULT_LANGUAGE.toString(), "en")
            }
            set(value: String?) {
                // A null value is stored as "en", so the setter never writes null.
                App.prefHelper.putString(value ?: "en", EnumsAuthDefaultKey.DEFAULT_LANGUAGE.toString());
            }
        const val DomainUrl = "https://www.vendor.example/"
        const val TermsUrl = "https://www.vendor.example/terms-and-conditions.html"
        /**
         * The JVM system property `backend.url` (e.g. http://127.0.0.1:8765/), when set, replaces
         * the host part of the four service addresses below.
         */
        private val backendUrl: String? get() = System.getProperty("backend.url")
        /**
         * A getter rather than a const, so a property set at runtime takes effect on the next
         * read; paths are appended directly, so an override must end in a slash.
         */
        val DoUrl get() = (backendUrl ?: "https://core.vendor.example/") + "Service.svc/"
        val FileUrl get() = (backendUrl ?: "https://fs.vendor.example/") + "FileServerService.svc/"
        const val DeviceType =
            2
        const val DeviceCode = ""
        val DownloadUrl get() = (backendUrl ?: "https://fs.vendor.example/") + "dl/"
        val DownloadContentUrl get() = (backendUrl ?: "https://fs.vendor.example/") + "cn/"
    }

    class Features {
        companion object {
            /**
             * Plain mutable flag, true at start and not persisted, so each new process resets it.
             */
            var isEnabledONStreet: Boolean = true
        }
    }
}
