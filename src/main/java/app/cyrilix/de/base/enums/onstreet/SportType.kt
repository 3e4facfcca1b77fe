/*
 * Sport categories, each tied to a fixed seven-digit integer code.
 */
package app.cyrilix.de.base.enums.onstreet

enum class SportType(val value: Int) {
    GROUP_SPORT(2100000), INDIVIDUAL_SPORT(2300000), DISABLED_GROUP_SPORT(2600000), DISABLED_INDIVIDUAL_SPORT(2700000);
}
