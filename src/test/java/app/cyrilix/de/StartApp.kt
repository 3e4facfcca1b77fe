/*
 * Runs the app's launcher activity under Robolectric as a console session driven from standard
 * input. main makes sure the backend.url property is set, then runs AppSession through JUnit.
 * AppSession keeps a stack of live activities. After each command, settle pumps the main looper,
 * pushes activities the app started and drops finishing ones, then prints the top screen if its
 * description changed. describe and find walk the top activity's view tree and consider only views
 * that are shown and have a visible rectangle.
 */
package app.cyrilix.de

import android.app.Activity
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import backend.Backend

import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

import java.util.concurrent.TimeUnit

/**
 * The app's start here: the manifest's launcher activity run in Robolectric, its host, against the backend stand-in
 * (started in-process unless -Dbackend.url points at a running one). Prints what each screen shows and reads
 * commands: `type <id> <text>`, `tap <id or text>`, `wait <seconds>`, `back`, `quit`.
 */
fun main() {
    if (System.getProperty("backend.url") == null) {
        // The onMail callback prints the recipient, kind, code and text it receives, so a code the
        // app asks for can be typed in at the prompt.
        val backend = Backend.start(0, onMail = { println("OUTBOX to ${it.to} [${it.kind}] code ${it.code}: ${it.text}") })
        System.setProperty("backend.url", backend.url)
    }
    // Running through JUnitCore gives the session the Robolectric environment that
    // RobolectricTestRunner sets up.
    val result = JUnitCore.runClasses(AppSession::class.java)
    result.failures.forEach { println(it.trace) }
    // halt ends the process at once without shutdown hooks: 0 when the session ran through, 1
    // after a printed failure.
    Runtime.getRuntime().halt(if (result.wasSuccessful()) 0 else 1)
}

@RunWith(RobolectricTestRunner::class)
class AppSession {
    private val stack = ArrayList<Activity>()
    private var lastScreen = ""

    @Test
    fun run() {
        val launcher = RuntimeEnvironment.getApplication().packageManager
            .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().packageName)!!
        stack.add(Robolectric.buildActivity(Class.forName(launcher.component!!.className) as Class<Activity>, launcher).setup().get())
        settle()
        val input = System.`in`.bufferedReader()
        while (true) {
            print("> ")
            // A closed input stream ends the session like quit.
            val line = input.readLine()?.trim() ?: break
            // The appended "" gives a one-word line a second element: "wait" becomes "wait" to "".
            val (command, rest) = (line.split(" ", limit = 2) + "").let { it[0] to it[1] }
            when (command) {
                "quit" -> break
                "wait" -> ShadowLooper.idleMainLooper(((rest.toDoubleOrNull() ?: 1.0) * 1000).toLong(), TimeUnit.MILLISECONDS)
                "back" -> stack.last().onBackPressed()
                "type" -> rest.split(" ", limit = 2).let { (find(it[0]) as? EditText)?.setText(it.getOrElse(1) { "" }) ?: println("no field ${it[0]}") }
                "tap" -> find(rest)?.performClick() ?: println("nothing to tap: $rest")
                "" -> lastScreen = ""
                else -> println("commands: type <id> <text> | tap <id or text> | wait <seconds> | back | quit")
            }
            settle()
        }
    }

    /** Lets the app answer (server calls end on Ion's thread), follows started activities, prints a changed screen. */
    private fun settle() {
        // Each of the 20 rounds pushes at most one started activity. Rounds run about 25 ms of
        // real time apart, giving answers from Ion's thread time to arrive.
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(25)
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.let { intent ->
                stack.add(Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get())
            }
            stack.removeAll { it.isFinishing }
        }
        val activity = stack.lastOrNull() ?: return
        val screen = "== ${activity.javaClass.simpleName}\n" + describe(activity.window.decorView).joinToString("\n")
        if (screen != lastScreen) println(screen).also { lastScreen = screen }
    }

    /**
     * Views without an id, or with an id that has no resource entry, get no name.
     */
    private fun idName(view: View) = if (view.id > 0) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null

    private fun describe(view: View): List<String> = when {
        // A view inside a shown parent can still be clipped off screen; getGlobalVisibleRect
        // leaves such views out.
        !view.isShown || !view.getGlobalVisibleRect(Rect()) -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { describe(view.getChildAt(it)) }
        view is TextView && (view.text.isNotBlank() || view is EditText) ->
            listOf("  " + (idName(view)?.let { "[$it] " } ?: "") + (if (view is EditText) "(field) " else "") + view.text)
        // Clickable views that show no text are listed only when they have an id name, since that
        // name is what tap accepts.
        view.hasOnClickListeners() && idName(view) != null -> listOf("  [${idName(view)}] (button)")
        else -> emptyList()
    }

    private fun find(key: String): View? {
        fun all(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { all(v.getChildAt(it)) } else emptyList()
        val views = all(stack.last().window.decorView).filter { it.isShown && it.getGlobalVisibleRect(Rect()) }
        // An id name wins over a matching text; the text must match exactly.
        return views.firstOrNull { idName(it) == key } ?: views.firstOrNull { it is TextView && it.text.toString() == key }
    }
}
