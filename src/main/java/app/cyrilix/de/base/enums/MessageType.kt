package app.cyrilix.de.base.enums

/**
 * Four kinds of message: success, error, warning and info.
 */
enum class MessageType(value: String) {
    Success("Success"),
    Error("Error"),
    Warning("Warning"),
    Info("Info");
}
