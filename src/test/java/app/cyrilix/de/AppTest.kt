package app.cyrilix.de

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import app.cyrilix.de.authentication.Auth
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.getPersonInfo
import app.cyrilix.de.base.network.services.login
import app.cyrilix.de.base.network.services.loginActivation
import app.cyrilix.de.base.network.services.registerWizardFull

import backend.Backend

import org.json.JSONObject

import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper

import java.time.Duration

/** Base of the app's tests: the backend stand-in runs in-process and the app is pointed at it. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        val backend: Backend by lazy { Backend.start(0) }
    }

    @Before
    fun pointAppAtBackend() {
        System.setProperty("backend.url", backend.url)
    }

    /** Runs the main looper until [done] holds: the app's server answers arrive from Ion's own thread. */
    fun waitFor(what: String = "condition", timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(10)
        }
    }

    /** Runs one of the app's service calls and waits for its answer. */
    fun call(run: ((JSONObject?, Throwable?) -> Unit) -> Unit): JSONObject {
        var answer: JSONObject? = null
        run { json, error -> answer = json ?: JSONObject().put("error", error.toString()) }
        waitFor("a server answer") { answer != null }
        return answer!!
    }

    /**
     * Signs [email] in the way the login and registration screens do, through the app's own calls: code from the
     * stand-in's outbox, activation, the full registration (step 6), then the stored person. Returns the person id.
     */
    fun signIn(email: String, first: String = "Test", last: String = "User", link: String = email.substringBefore('@')): Int {
        val auth = Services.Authentication()
        call { auth.login(email, it) }
        val data = call { auth.loginActivation(email, backend.lastCode(email)!!, it) }.getJSONObject("data")
        Auth.personInfo = data.getJSONObject("personInfo").put("authToken", data.getString("authToken"))
        if (Auth.registerWizardStep < 6) {
            call { auth.registerWizardFull(first, last, link, "1990", "5", "17", 1001, 1000, 1, 52.52, 13.405,
                countryCode = "DE", address = "Berlin", receiver = it) }
            Auth.updateUserInfo(call { auth.getPersonInfo(Auth.personId, receiver = it) }.getJSONObject("data").getJSONObject("personInfo"))
        }
        return Auth.personId
    }

    /** Lets [ms] of app time pass on the main looper (delays, animations). */
    fun advance(ms: Long) = ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS)

    fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): ActivityController<T> =
        (if (intent == null) Robolectric.buildActivity(cls) else Robolectric.buildActivity(cls, intent)).setup()

    /** The activity the app started last from [from], created and shown. */
    fun <T : Activity> follow(from: Activity, cls: Class<T>): T = started(cls)

    /** The activity the app started last (from any screen, or a loader given the application), created and shown. */
    fun <T : Activity> started(cls: Class<T>): T {
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: error("nothing was started")
        check(next.component?.className == cls.name) { "expected ${cls.simpleName}, started ${next.component?.className}" }
        return Robolectric.buildActivity(cls, next).setup().get()
    }

    /** Every text the activity shows now, messages (snackbars, dialogs' windows aside) included. */
    fun shown(activity: Activity): List<String> = texts(activity.window.decorView)

    /** Every text shown in [view] and below it, in layout order. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
