/*
 * Service kinds with Short codes, which fromShort turns back into entries.
 */
package app.cyrilix.de.base.enums

enum class EnumServiceType(val value: Short) {
    NONE(0),
    FunRun(1),
    CupsMatch(2),
    APICupsEvent(3),
    OnStreetMatch(4),


    ;
    companion object {
        /**
         * Scans all entries in turn; an unknown code such as 5 makes first throw
         * NoSuchElementException rather than return NONE.
         */
        fun fromShort(value: Short): EnumServiceType {
            return EnumServiceType.values().first { it.value == value }
        }
    }
}
