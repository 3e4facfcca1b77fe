package app.cyrilix.de.base

import app.cyrilix.de.App

class Config {
    companion object {
        const val registerWizardSteps = 6
        const val textAlignment = "left"
        /**
         * Falls back to "en" when nothing is stored.
         */
        var defaultLanguage: String?
            get() {
                return App.getPrefHelper()
                    .getString(EnumsAuthDefaultKey.DEFAULT_LANGUAGE.toString(), "en")
            }
            set(value: String?) {
                // A null value is stored as "en", so the getter never reads back null from a
                // stored value.
                App.getPrefHelper().putString(value ?: "en", EnumsAuthDefaultKey.DEFAULT_LANGUAGE.toString());
            }
        const val DomainUrl = "https://www.vendor.example/"
        const val TermsUrl = "https://www.vendor.example/terms-and-conditions.html"
        const val DoUrl = "https://core.vendor.example/Service.svc/"
        const val FileUrl = "https://fs.vendor.example/FileServerService.svc/"
        const val DeviceType =
            2
        const val DeviceCode = ""
        const val DownloadUrl = "https://fs.vendor.example/dl/"
        const val DownloadContentUrl = "https://fs.vendor.example/cn/"
    }

    class Features {
        companion object {
            /**
             * A mutable global, so it can be changed at runtime.
             */
            var IsEnabledONStreet: Boolean = true
        }
    }
}
