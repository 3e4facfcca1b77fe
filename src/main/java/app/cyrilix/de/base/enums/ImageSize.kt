/*
 * Three image size variants: small, medium and large.
 */
package app.cyrilix.de.base.enums

enum class ImageSize {
    SMALL,
    MEDIUM,
    LARGE,
}
