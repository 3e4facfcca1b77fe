/*
 * Plain constants with no attached code, telling match, cup and team wizards apart.
 */
package app.cyrilix.de.base.enums.onstreet

enum class SportWizardType {
    MATCH, CUP, TEAM
}
