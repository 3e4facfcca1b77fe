/*
 * Reasons for reporting content, with Int codes; getDescription turns a reason into a short label
 * and getArray lists every entry.
 */
package app.cyrilix.de.base.enums

enum class ReportType(val value: Int) {
    reportUnSportingContent(1),
    reportNudityContent(2),
    reportHarassmentContent(3),
    reportViolenceContent(4),
    reportFalseNewsContent(5),
    reportSpamContent(6),
    reportUnauthorizedSalesContent(7),
    /**
     * reportOtherContent uses 127 and feedBack uses 255, leaving a gap after 7, so match entries
     * by value, not ordinal.
     */
    reportOtherContent(127),
    feedBack(255),
    ;
        companion object {
            /**
             * Labels drop the report prefix and Content suffix, e.g. reportFalseNewsContent gives
             * "False News"; feedBack has no branch, so both it and null give an empty string.
             */
            fun getDescription(type: ReportType?): String {
                return when (type) {
                    reportUnSportingContent -> "UnSporting"
                    reportNudityContent -> "Nudity"
                    reportHarassmentContent -> "Harassment"
                    reportViolenceContent -> "Violence"
                    reportFalseNewsContent -> "False News"
                    reportSpamContent -> "Spam"
                    reportUnauthorizedSalesContent -> "Unauthorized Sales"
                    reportOtherContent -> "Other"
                    else -> ""
                }
            }
            /**
             * Includes feedBack as the last entry, which getDescription labels with an empty
             * string.
             */
            fun getArray(): List<ReportType> {
                return ReportType.values().toList()
            }

        }

}
