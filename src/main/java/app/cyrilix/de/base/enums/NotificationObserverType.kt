package app.cyrilix.de.base.enums

/**
 * Keys passed to notification observers: one asks for a news list refetch, the other reports a
 * published cup.
 */
enum class NotificationObserverType {
    OS_NEED_FETCH_NEWS_LIST,
    OS_CUP_PUBLISHED_SUCCESS

}
