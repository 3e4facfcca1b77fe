/*
 * Names the keys for values kept across sessions: language, theme, base group, location, login
 * state and token, wizard progress, person details, accounts and a one-time welcome flag. Callers
 * such as Config pass toString(), which yields the constant name rather than the lower-case string
 * given to the constructor.
 */
package app.cyrilix.de.base

enum class EnumsAuthDefaultKey(value: String) {
    DEFAULT_LANGUAGE("default_language"),
    DEFAULT_THEME("default_theme"),
    DEFAULT_BASEGROUPTITLE("default_basegrouptitle"),
    DEFAULT_BASEGROUPID("default_basegroupid"),
    DEFAULT_BASEGROUP_PARENTID("default_basegroup_parentid"),
    DEFAULT_LATITUDE("default_latitude"),
    DEFAULT_LONGITUDE("default_longitude"),
    isRTL("is_rtl"),
    AUTH_TOKEN("auth_token"),
    IS_LOGIN("is_login"),
    REGISTER_WIZARD_STATE("register_wizard_state"),
    PERSON_ID("person_id"),
    PERSON_LINKNAME("person_linkname"),
    PERSON_MOBILE("person_mobile"),
    PERSON_AVATAR("person_avatar"),
    PERSON_INFO_JSON("person_info_json"),
    ACCOUNTS_CURRENT_INDEX("accounts_current_index"),
    ACCOUNTS_ARRAY("accounts_array"),
    ACCOUNTS_PHYSICAL_ARRAY("accounts_physical_array"),
    isSHOWN_CALORIE_WELCOME("is_shown_calorie_welcome"),
}
