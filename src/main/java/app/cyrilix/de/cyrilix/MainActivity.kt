/*
 * Hosts the main screen: it sets up a bottom navigation bar with five navigation graphs, asks
 * MainActivityVP to fetch the current person's info, and wires OneSignal push handling. The
 * presenter calls back through the inner MainActivityVPDelegateImpl, which stores the info in Auth
 * or passes loading and message calls to the activity. When Auth.personId is positive, the device
 * is registered with the backend once a push subscription id exists, and a notification tap
 * reopens this activity on the notification tab. The listeners added in onCreate are kept in
 * fields so that onDestroy can remove them.
 */
package app.cyrilix.de.cyrilix

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log

import app.cyrilix.de.R
import app.cyrilix.de.authentication.Auth
import app.cyrilix.de.base.activity.ActivityBase
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.registerToken
import app.cyrilix.de.base.view.extension.setupWithNavController

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.onesignal.OneSignal
import com.onesignal.notifications.INotificationClickEvent
import com.onesignal.notifications.INotificationClickListener
import com.onesignal.user.subscriptions.IPushSubscriptionObserver
import com.onesignal.user.subscriptions.PushSubscriptionChangedState

import org.json.JSONObject

class MainActivity : ActivityBase() {
    private lateinit var presenter: MainActivityVP
    /**
     * Held only so onDestroy can remove it; it stays null when a subscription id already existed
     * or Auth.personId is not positive.
     */
    private var pushSubscriptionObserver: IPushSubscriptionObserver? = null
    private var notificationClickListener: INotificationClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // On a fresh start the bar is set up here; after recreation onRestoreInstanceState does it
        // instead, so each creation sets it up once. Example: after a rotation the bundle is
        // non-null, so this is skipped and the restore callback runs it.
        if (savedInstanceState == null) {
            setupBottomNavigationBar()
        }

        presenter = MainActivityVP(this, MainActivityVPDelegateImpl())

        // Runs on every creation, even when Auth.personId is zero or negative; success lands in
        // MainActivityVPDelegateImpl.getPersonInfoSuccess.
        presenter.getPersonInfo(Auth.personId)

        setupOnSignalListeners()
    }

    private fun setupOnSignalListeners() {
        // All push setup is skipped unless Auth.personId is positive.
        if (Auth.personId > 0) {
            // Links the OneSignal user to the person id as a string, so 42 becomes "42".
            OneSignal.login(Auth.personId.toString())
            // If a subscription id already exists the device is registered at once; otherwise an
            // observer waits for one.
            if (OneSignal.User.pushSubscription.id.isNotEmpty()) {
                registerDevice(OneSignal.User.pushSubscription.id, OneSignal.User.pushSubscription.token)
            } else {
                val observer = object: IPushSubscriptionObserver {
                    override fun onPushSubscriptionChange(state: PushSubscriptionChangedState) {
                        // Registers only when the id goes from empty to present, so later changes
                        // to an existing id do not register again.
                        if (state.previous.id.isEmpty() && state.current.id.isNotEmpty()) {
                            registerDevice(state.current.id, state.current.token)
                        }
                    }
                }
                pushSubscriptionObserver = observer
                OneSignal.User.pushSubscription.addObserver(observer)
            }
            val clickListener = object : INotificationClickListener {
                override fun onClick(event: INotificationClickEvent) {
                    val intent = Intent(this@MainActivity, MainActivity::class.java)
                    // These flags clear any activities above an existing MainActivity and reuse it
                    // instead of stacking a second copy.
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    startActivity(intent)
                    // The tab is selected 50 ms later on the main thread, so it runs after the
                    // activity start has been handled; it acts on the bar of the instance that
                    // registered this listener.
                    Handler(Looper.getMainLooper()).postDelayed({
                        findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.notification_nav
                    }, 50L)
                }
            }
            notificationClickListener = clickListener
            OneSignal.Notifications.addClickListener(clickListener)
        }
    }

    override fun onDestroy() {
        // Removes only the listeners this instance added; a null field means nothing was
        // registered.
        pushSubscriptionObserver?.let { OneSignal.User.pushSubscription.removeObserver(it) }
        notificationClickListener?.let { OneSignal.Notifications.removeClickListener(it) }
        super.onDestroy()
    }

    private fun registerDevice(notificationPlayerId: String, notificationPushToken: String) {
        // The id and token are saved in Auth before the network call, so they are kept even if
        // registration fails.
        Auth.notificationPlayerId = notificationPlayerId
        Auth.notificationPushToken = notificationPushToken
        Services.Notification().registerToken(notificationPlayerId, notificationPushToken) { response, error ->
            if (error != null) {
                // On a network error the user sees a generic error and any loading indicator is
                // hidden.
                showMessage(getString(R.string.ERROR_OCCURRED_TRY_AGAIN), "", MessageType.Error)
                hideLoading()
            } else {
                // The registration result is read but not acted upon
                response!!.optBoolean("success")
            }
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)

        // Set up the navigation again once the state has been restored
        setupBottomNavigationBar()
    }

    /**
     * Called on first creation and when restoring state.
     */
    private fun setupBottomNavigationBar() {
        val bottomNavigationView = findViewById<BottomNavigationView>(R.id.bottom_nav)

        // A null tint list lets the menu icons show their own colours instead of a uniform tint.
        bottomNavigationView.itemIconTintList = null

        // One graph per tab; the notification click listener later selects R.id.notification_nav
        // in this same bar.
        val navGraphIds = listOf(
            R.navigation.home_nav,
            R.navigation.search_nav,
            R.navigation.calendar_nav,
            R.navigation.notification_nav,
            R.navigation.profile_nav
        )

        // Setup the bottom navigation view with a list of navigation graphs
        bottomNavigationView.setupWithNavController(
            navGraphIds = navGraphIds,
            fragmentManager = supportFragmentManager,
            containerId = R.id.nav_host_container,
            intent = this.intent
        )
    }

    /**
     * Receives presenter callbacks and applies them to this activity: person info goes into Auth,
     * while loading and messages go to the activity's own methods.
     */
    inner class MainActivityVPDelegateImpl : MainActivityVPDelegate {
        override fun getPersonInfoSuccess(personInfo: JSONObject) {
            Auth.updateUserInfo(personInfo)
            Log.d("MainActivity:", "userInfoData Updated.")
        }

        override fun hideLoading() {
            this@MainActivity.hideLoading()
        }

        override fun showMessage(text: String, title: String, messageType: MessageType) {
            this@MainActivity.showMessage(text, title, messageType)
        }
    }
}
