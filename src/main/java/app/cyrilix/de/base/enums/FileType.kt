/*
 * Three file kinds handled: video, image and PDF.
 */
package app.cyrilix.de.base.enums

enum class FileType {
    VIDEO,
    IMAGE,
    PDF,
}
