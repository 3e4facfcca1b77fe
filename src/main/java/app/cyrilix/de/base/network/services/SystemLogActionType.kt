package app.cyrilix.de.base.network.services

/**
 * The constant's name, not its ordinal, is sent as the action value, so renaming one changes the
 * logged text.
 */
enum class SystemLogActionType {
    Start, Resume, Pause, End
}
