package app.cyrilix.de.base.enums

/**
 * States of a link name check: loading, available, not available, or empty input.
 */
enum class LinkNameCheckStatus {
    LOADING,
    AVAILABLE,
    NOT_AVAILABLE,
    EMPTY,
}
