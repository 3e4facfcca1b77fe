package app.cyrilix.de.base.network.services

/**
 * These empty nested classes are receivers for the extension functions in the sibling service
 * files.
 */
class Services {
    open class Authentication {}

    open class Notification {
        //NOTE: it has been placed in the file "Notification.kt"
    }

    open class System {}

    open class Cups {}

    open class Search {
        //NOTE: it has been placed in the file "Search.kt"
    }

    open class Social {}

    open class SocialPost {}

    open class SocialComment {}

    open class FileServerHelper {}

    open class OnStreet {}

    open class FunRun {
        //NOTE: it has been placed in the file "FunRun.kt"
    }

    open class Calorie {}
}
