package app.cyrilix.de

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.os.Process
import android.os.storage.StorageManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import app.cyrilix.de.authentication.Auth
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.getPersonInfo
import app.cyrilix.de.base.network.services.login
import app.cyrilix.de.base.network.services.loginActivation
import app.cyrilix.de.base.network.services.registerWizardFull
import app.cyrilix.de.cyrilix.MainActivity

import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import backend.Backend

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.karumi.dexter.Dexter

import org.json.JSONObject

import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.StorageVolumeBuilder
import org.robolectric.util.ReflectionHelpers


/** Base of the app's tests: the backend stand-in runs in-process and the app is pointed at it. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        val backend: Backend by lazy { Backend.start(0) }
    }

    /**
     * Each test is a fresh start of the app on a phone with shared storage, but three libraries keep static state
     * across the tests of this JVM: Dexter keeps one permission request (one left open refuses every later one),
     * Material's SnackbarManager the snackbar shown last (a new one waits behind it), FileProvider the storage roots of
     * the test that used it first. They are cleared here.
     */
    @Before
    fun freshStart() {
        System.setProperty("backend.url", backend.url)
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(StorageManager::class.java)).addStorageVolume(
            StorageVolumeBuilder("primary", Environment.getExternalStorageDirectory(), "Shared", Process.myUserHandle(),
                Environment.MEDIA_MOUNTED).setIsPrimary(true).build())
        Dexter::class.java.getDeclaredField("instance").run { isAccessible = true; set(null, null) }
        (FileProvider::class.java.getDeclaredField("sCache").run { isAccessible = true; get(null) } as HashMap<*, *>).clear()
        val snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager")
        val manager = snackbars.getDeclaredMethod("getInstance").apply { isAccessible = true }.invoke(null)
        for (name in listOf("currentSnackbar", "nextSnackbar")) snackbars.getDeclaredField(name).run { isAccessible = true; set(manager, null) }
    }

    /** Lets answers still on their way land before the next test starts (they would reach a torn-down app). */
    @After
    fun letAnswersLand() = repeat(10) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }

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

    /** Asserts that what [actual] reads comes to equal [expected] once the answers on their way have landed and shown (frames run). */
    fun <T> assertSoon(expected: T, actual: () -> T) {
        runCatching { waitFor("$expected") { advance(16); runCatching { actual() == expected }.getOrDefault(false) } }
        org.junit.Assert.assertEquals(expected, actual())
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
        val data = call { auth.loginActivation(email, backend.lastCode(email)!!, it) }.let { it.optJSONObject("data") ?: error("sign-in refused: $it") }
        Auth.personInfo = data.getJSONObject("personInfo").put("authToken", data.getString("authToken"))
        if (Auth.registerWizardStep < 6) {
            call { auth.registerWizardFull(first, last, link, "1990", "5", "17", 1001, 1000, 1, 52.52, 13.405,
                countryCode = "DE", address = "Berlin", receiver = it) }
            Auth.updateUserInfo(call { auth.getPersonInfo(Auth.personId, receiver = it) }.getJSONObject("data").getJSONObject("personInfo"))
        }
        return Auth.personId
    }

    /** A pull on [lyt], as the finger would do: its refresh listener runs. */
    fun pull(lyt: SwipeRefreshLayout) = ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(lyt, "mListener").onRefresh()

    /** Lets [ms] of app time pass on the main looper (delays, animations). */
    fun advance(ms: Long) = ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS)

    fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): ActivityController<T> =
        (if (intent == null) Robolectric.buildActivity(cls) else Robolectric.buildActivity(cls, intent)).setup()

    /** MainActivity launched with the bottom tab [tab] (R.id.home_nav, ...) selected; its controller can rebuild it. */
    fun mainOn(tab: Int): ActivityController<MainActivity> = launch(MainActivity::class.java).also {
        it.get().findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = tab
    }

    /** The [cls] activity the app started last (from any screen, or a loader given the application), created and shown. */
    fun <T : Activity> started(cls: Class<T>): T {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val intents = generateSequence { app.nextStartedActivity }.toList()
        val next = intents.lastOrNull { it.component?.className == cls.name }
            ?: error("expected ${cls.simpleName}, started ${intents.map { it.component?.className ?: it.action }}")
        return Robolectric.buildActivity(cls, next).setup().get()
    }

    /** Every text the activity shows now, messages (snackbars, dialogs' windows aside) included. */
    fun shown(activity: Activity): List<String> = texts(activity.window.decorView)

    /** The fragment of [cls] that [activity] holds, at any depth, once it has its view. */
    fun <T : Fragment> fragmentOf(activity: Activity, cls: Class<T>): T {
        fun find(fs: List<Fragment>): Fragment? = fs.firstOrNull { cls.isInstance(it) } ?: fs.firstNotNullOfOrNull { find(it.childFragmentManager.fragments) }
        var found: Fragment? = null
        waitFor("${cls.simpleName}") { found = find((activity as FragmentActivity).supportFragmentManager.fragments); found?.view != null }
        return cls.cast(found)
    }

    /** Every text shown in [view] and below it, in layout order. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
