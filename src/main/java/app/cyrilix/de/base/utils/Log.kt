/*
 * Builds a log tag from the current time and the calling code's file, line or method, then writes
 * messages to android.util.Log at info, warning, error or debug level. The first call to
 * instance() creates one shared instance, and later calls reuse it. apiUserAction forwards to the
 * system service instead of the local log.
 */
package app.cyrilix.de.base.utils

import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.logUserAction
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class Log {

    /**
     * Walks the stack from index 1 and takes the first frame whose class is neither Log nor one
     * starting with java.lang.Thread, giving for example " (Main.kt:42)". If no frame qualifies,
     * it returns an empty string.
     */
    private fun getCallerClassAndLine(): String {
        val stackTrace = Thread.currentThread().stackTrace
        val len = stackTrace.size
        for (i in 1 until len) {
            if (stackTrace[i].className != Log::class.java.name &&
                stackTrace[i].className.indexOf("java.lang.Thread", 0) != 0
            ) {
                return java.lang.String.format(
                    " (%s:%s)",
                    stackTrace[i].fileName,
                    stackTrace[i].lineNumber
                )
            }
        }
        return ""
    }

    /**
     * Uses the same filter as getCallerClassAndLine, so both name the same frame.
     */
    private fun getCallerMethod(): String {
        val stackTrace = Thread.currentThread().stackTrace
        val len = stackTrace.size
        for (i in 1 until len) {
            if (stackTrace[i].className != Log::class.java.name &&
                stackTrace[i].className.indexOf("java.lang.Thread", 0) != 0
            ) {
                return stackTrace[i].methodName
            }
        }
        return ""
    }

    private fun getCurrentTime(): String {
        // HH is the 24-hour clock, so 3 pm prints as 15.
        val sdf = SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault())
        return sdf.format(Date())
    }

    private fun initTagString(tag: String): String {
        val tagString = StringBuilder()
        tagString.append(getCurrentTime()).append(" \u2022 ")
        // An empty tag gives "12:03:04.567 • (Main.kt:42) - onCreate", while a tag "net" gives
        // "12:03:04.567 • net: (Main.kt:42)".
        if (tag.isEmpty()) {
            tagString.append(getCallerClassAndLine()).append(" - ").append(getCallerMethod())
        } else {
            tagString.append(tag).append(":").append(getCallerClassAndLine())
        }
        return tagString.toString()
    }

    fun i(message: String, tag: String = "") {
        android.util.Log.i(initTagString(tag), message)
    }

    fun w(message: String, tag: String = "") {
        android.util.Log.w(initTagString(tag), message)
    }

    fun e(message: String, tag: String = "") {
        android.util.Log.e(initTagString(tag), message)
    }

    fun d(message: String, tag: String = "") {
        android.util.Log.d(initTagString(tag), message)
    }

    fun firebase(message: String, tag: String = "") {
        initTagString(tag)
    }

    fun api(message: String, tag: String = "") {
        initTagString(tag)
    }

    //Sends a user action to the system service for tracking
    fun apiUserAction(actionKey: String, actionData: String) {
        Services.System().logUserAction(actionKey, actionData)
    }

    companion object{
        private var _log: Log? = null
        fun instance(): Log {
            if (_log == null) {
                _log = Log()
            }
            return _log!!
        }
    }
}
