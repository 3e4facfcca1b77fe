package app.cyrilix.de.base.enums

/**
 * Purposes a verification code can be requested for, with Int codes 1 to 3.
 */
enum class VerificationCodeType(val value: Int) {
    LOGIN(1),
    DELETE_MY_ACCOUNT(2),
    DEACTIVATE_MY_ACCOUNT(3);
}
