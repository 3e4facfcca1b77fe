/*
 * Names of shared text resources, each constant built with its own name as value.
 */
package app.cyrilix.de.base

enum class EnumCommonResourceString(value: String) {
    CyrilixSLogon("CyrilixSLogon"), Submit("Submit"), Cancel("Cancel"), Next("Next"), Previus("Previus"), PleaseWait(
        "PleaseWait"
    ),
}
