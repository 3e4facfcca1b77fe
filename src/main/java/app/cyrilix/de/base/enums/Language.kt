/*
 * Supported interface languages, each tied to a locale code string; title gives the language's own
 * name, keyOf maps a code back to an entry, and toList gives a fixed display order.
 */
package app.cyrilix.de.base.enums

enum class Language(val value: String) {
    persian("fa"),
    english("en"),
    spanish("es"),
    russian("ru"),
    arabic("ar"),
    turkish("tr"),
    chinese_hans("zh"),
    hindi("hi"),
    france("fr"),
    italian("it"),
    /**
     * Uses the Android resource-qualifier form with an r before the region, so a plain pt-BR
     * string will not match it in keyOf.
     */
    portuguese_brazil("pt-rBR")

    ;

    /**
     * Gives each language's name in its own script, so it reads correctly whatever the current
     * locale is; every entry has its own branch.
     */
    fun title(): String {
        return when (this) {
            persian -> "پارسی"
            english -> "English"
            spanish -> "Español"
            russian -> "Русский"
            arabic -> "العربية"
            turkish -> "Türkçe"
            chinese_hans -> "中文"
            hindi -> "हिन्दी"
            france -> "Français"
            italian -> "Italiano"
            portuguese_brazil -> "Português"
            else -> ""
        }
    }
    companion object {

        /**
         * Matches the exact code string, case-sensitive; unknown input such as "de", "EN" or
         * "pt-BR" falls back to english instead of failing.
         */
        fun keyOf(value: String): Language {

            return when (value) {
                persian.value -> persian

                english.value -> english

                spanish.value -> spanish

                russian.value -> russian

                arabic.value -> arabic

                turkish.value -> turkish

                chinese_hans.value -> chinese_hans

                hindi.value -> hindi

                france.value -> france

                italian.value -> italian

                portuguese_brazil.value -> portuguese_brazil


                else -> english
            }
        }

        /**
         * Builds a new list in alphabetical order of the entry names, from arabic to turkish, not
         * in declaration order; a new entry must be added here by hand or it will not be listed.
         */
        fun toList(): List<Language>
        {
            val list = mutableListOf<Language>()
            list.add(arabic)
            list.add(chinese_hans)
            list.add(english)
            list.add(france)
            list.add(hindi)
            list.add(italian)
            list.add(persian)
            list.add(portuguese_brazil)
            list.add(russian)
            list.add(spanish)
            list.add(turkish)
            return list
        }
    }
}
