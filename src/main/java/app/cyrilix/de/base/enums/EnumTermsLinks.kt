/*
 * Maps each screen that needs legal text to the web page with its privacy policy or terms and
 * conditions.
 */
package app.cyrilix.de.base.enums

enum class EnumTermsLinks(val value: String) {
    /**
     * Each value holds a full absolute address, so callers can open it directly without building a
     * path from a base.
     */
    SPPrivacyPolicy("https://www.company.example/privacy-policy.html"),
    SPRegister("https://www.company.example/terms-and-conditions.html"),
    OSCreateMatch("https://www.company.example/onstreet-create-match-terms-and-conditions.html"),
    OSCreateTeam("https://www.company.example/onstreet-create-team-terms-and-conditions.html"),
    OSCreateCup("https://www.company.example/onstreet-create-cup-terms-and-conditions.html"),
    OSRequests("https://www.company.example/onstreet-requests-terms-and-conditions.html"),
}
