/*
 * Mutable holder whose fields default to empty text or 0, with year, month and day kept as
 * separate strings.
 */
package app.cyrilix.de.base.model

class RegistrationData(
    var firstName: String = "",
    var lastName: String = "",
    var linkName: String = "",
    var year: String = "",
    var month: String = "",
    var day: String = "",
    var gender:Int=0,
    var baseGroupId:Int=0,
    var baseGroupParentId:Int=0)
