/*
 * Supplies the shared base for the app's screens. Before each screen is built it forces light mode
 * and applies the configured language, and on resume it sends the user to the splash screen when
 * no person is logged in. It also offers navigation helpers, colored snackbar messages, popup
 * dialogs and a touch-blocking loading overlay. The overlay is inflated once in onCreate, then
 * added to and removed from the window's root view by showLoading and hideLoading, which share a
 * counter so nested loading requests keep it up until the last one ends.
 */
package app.cyrilix.de.base.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate

import app.cyrilix.de.R
import app.cyrilix.de.SplashActivity
import app.cyrilix.de.authentication.Auth
import app.cyrilix.de.authentication.LoginActivity
import app.cyrilix.de.base.Config
import app.cyrilix.de.base.activity.onboardingwizard.OnboardingWizardActivity
import app.cyrilix.de.base.enums.Language
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.view.extension.hideKeyboard
import app.cyrilix.de.base.view.extension.withColor
import app.cyrilix.de.base.view.extension.withTextAlign
import app.cyrilix.de.base.view.extension.withTextColor
import app.cyrilix.de.base.view.style.FlatBlue
import app.cyrilix.de.base.view.style.FlatGreen
import app.cyrilix.de.base.view.style.FlatOrange
import app.cyrilix.de.base.view.style.FlatRed
import app.cyrilix.de.base.view.style.FlatWhite
import app.cyrilix.de.base.widgets.SPLTextView

import com.github.ybq.android.spinkit.style.MultiplePulse
import com.google.android.material.snackbar.Snackbar

import java.util.Locale
import java.util.Timer
import java.util.TimerTask

import kotlin.system.exitProcess

open class ActivityBase : AppCompatActivity() {

    // -------------------------------------------------------------
    // region ### Properties ###
    // endregion
    // -------------------------------------------------------------

    private var loadingCounter = 0

    /**
     * Timers still waiting to show a loading message, one per showLoading call with a non-empty
     * message; each is removed when it fires, and hideLoading cancels and clears all that remain.
     */
    private val loadingMessageTimers = mutableListOf<Timer>()

    /**
     * The overlay is inflated once and reused by every show and hide cycle, so using the loading
     * methods before onCreate has run throws, since the lateinit field is not yet set.
     */
    private lateinit var loadingLayout: View

    private val multiplePulse = MultiplePulse()

    // -------------------------------------------------------------
    // region ### View Controller Methods ###
    // endregion
    // -------------------------------------------------------------

    override fun onCreate(savedInstanceState: Bundle?) {
        // Force light mode on CyriLix screens.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        // The night mode is set before super.onCreate so the delegate builds this screen with it;
        // the setting is process-wide.
        super.onCreate(savedInstanceState)

        // Initial loading view
        this.initialLoading()
    }


    override fun onResume() {
        super.onResume()

        // Back to splash screen if no person is logged in.
        if (this !is SplashActivity
            && this !is LoginActivity
            && this !is OnboardingWizardActivity
            && Auth.personId <= 0) {
            // Splash, login and onboarding screens are excluded so they stay reachable while no
            // person is logged in; a personId of zero or below counts as logged out.
            startActivity(Intent(this, SplashActivity::class.java))
            finish()
        }
    }

    /**
     * Runs before onCreate, so the locale must be applied here for this screen's resources to load
     * in the configured language.
     */
    override fun attachBaseContext(newBase: Context) {
        // Wrap the context so the app uses the configured language.
        if (Config.defaultLanguage.isNullOrEmpty()){
            // A null or empty setting is replaced with English and stored back into Config, so
            // later screens get the same fallback.
            Config.defaultLanguage = Language.english.value
        }

        val locale = Locale(Config.defaultLanguage!!)
        Locale.setDefault(locale)
        val resources = newBase.resources

        val config = Configuration(resources.configuration)
        config.setLocale(locale)
        // The base context is swapped for a copy carrying the new locale.
        super.attachBaseContext(newBase.createConfigurationContext(config))
    }

    // -------------------------------------------------------------
    // region ### Navigation Methods ###
    // endregion
    // -------------------------------------------------------------

    fun nextVC(intent: Intent, finish: Boolean = false) {
        this.startActivity(intent)
        // With finish set to true, the current screen leaves the back stack, so pressing back from
        // the new screen skips it.
        if (finish) { this.finish() }
    }

    fun backVC() {
        this.finish()
    }

    fun killApp() {
        // finishAffinity closes the activities of this task that share its affinity, then
        // exitProcess(0) ends the process.
        this.finishAffinity()
        exitProcess(0)
    }

    // -------------------------------------------------------------
    // region ### Feedback/Loading Methods ###
    // endregion
    // -------------------------------------------------------------

    open fun showMessage(text: String, title: String = "", messageType: MessageType = MessageType.Info)
    {
        val view = this.currentFocus
        if (view != null) { this.hideKeyboard(view) }

        // The snackbar is anchored to the window content view, so any screen can call this
        // whatever its layout.
        val mainView = this.findViewById(android.R.id.content) as View
        Snackbar.make(mainView, text, Snackbar.LENGTH_LONG)
            .withTextAlign(View.TEXT_ALIGNMENT_CENTER)
            .withTextColor(FlatWhite())
            .setAction("Action", null)
            .withColor((when (messageType){
                // The exhaustive when picks the background color for each of the four message
                // types.
                MessageType.Info -> FlatBlue()
                MessageType.Error -> FlatRed()
                MessageType.Success -> FlatGreen()
                MessageType.Warning -> FlatOrange()
            }))
            .show()
    }

    open fun hideMessage(animated: Boolean = true) {
    }

    private fun initialLoading() {
        val inflater = LayoutInflater.from(this)
        this.loadingLayout = inflater.inflate(R.layout.layout_show_message, null, false)
        // Returning true consumes every touch, so the views beneath cannot be tapped while the
        // overlay is shown.
        this.loadingLayout.setOnTouchListener { v, event -> true }

        val progressbarView = this.loadingLayout.findViewById<ProgressBar>(R.id.lyt_show_message_progressbar)
        progressbarView.indeterminateDrawable = this.multiplePulse
    }

    internal fun setLoadingMessage(message: String) {
        this.loadingLayout.findViewById<SPLTextView>(R.id.lyt_show_message_text).text = message
        val messageIsEmpty = message.isEmpty()
        // An empty message hides the text view with GONE, so no blank line takes space on the
        // overlay.
        this.loadingLayout.findViewById<SPLTextView>(R.id.lyt_show_message_text).setVisibility(if (messageIsEmpty) View.GONE else View.VISIBLE)
    }

    internal fun showLoading(message: String = "", showMessageDelay: Double = 1.5) {
        val viewGroup = window.decorView.rootView as ViewGroup

        // Add loading view to current vc on the first loading request
        if (loadingCounter == 0) {
            // Only the first request attaches the overlay, because adding a view that already has
            // a parent throws.
            viewGroup.addView(this.loadingLayout)
            this.loadingLayout.visibility = View.VISIBLE
        }
        // Example: two showLoading calls leave the counter at 2; the first hideLoading drops it to
        // 1 and keeps the overlay, and the second removes it.
        loadingCounter += 1

        // Show message if any after showMessageDelay seconds
        if (message.count() > 0) {
            val timer = Timer()
            loadingMessageTimers.add(timer)
            // Timer tasks run on the timer's own thread, hence runOnUiThread; the delay is given
            // in seconds, so the default 1.5 means 1500 ms.
            timer.schedule(object : TimerTask() {
                override fun run() {
                    timer.cancel()
                    // remove returns false once hideLoading has cleared the list, so a message
                    // whose loading already ended never lands on the reused overlay.
                    runOnUiThread { if (loadingMessageTimers.remove(timer)) setLoadingMessage(message) }
                }
            }, (showMessageDelay * 1000).toLong())
        }
    }

    internal fun hideLoading() {
        // Do not remove loading view if not all loading process ended.
        if (loadingCounter > 1) {
            loadingCounter -= 1
            return
        }

        // Remove loading view from current vc
        val anyLoadingView = this.loadingLayout
        // A counter of 0 or 1 reaches this point, so an extra hideLoading call still runs the
        // removal and the reset.
        val viewGroup = window.decorView.rootView as ViewGroup
        viewGroup.removeView(anyLoadingView)
        loadingCounter = 0
        // Hide it to reuse it
        this.loadingLayout.visibility = View.GONE
        // Clear the message so it does not show up on reuse
        loadingMessageTimers.forEach { it.cancel() }
        loadingMessageTimers.clear()
        this.setLoadingMessage("")
    }

    internal fun showPopupDialogWithText(textResource: Int, rootViewGroup: ViewGroup?): Dialog {
        val inflater : LayoutInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val builder = AlertDialog.Builder(this)
        builder.setMessage(textResource)
        builder.setCancelable(true)
        // The dialog is returned already shown, so the caller can dismiss it; being cancelable,
        // the back key closes it.
        val alert11 = builder.create()
        alert11.show()
        return alert11
    }

    internal fun showPopupDialogWithText(text: String, rootViewGroup: ViewGroup?): Dialog {
        val inflater : LayoutInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val builder = AlertDialog.Builder(this)
        builder.setMessage(text)
        builder.setCancelable(true)
        val alert11 = builder.create()
        alert11.show()
        return alert11

    }

    internal fun showPopupDialog(viewId: Int, rootViewGroup: ViewGroup?): Pair<Dialog, View> {
        val view : View
        val inflater : LayoutInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The layout is inflated without a parent and returned together with the dialog, so the
        // caller can look up its children and dismiss it.
        view = inflater.inflate(viewId, null)
        val builder = AlertDialog.Builder(this)
        builder.setView(view)
        builder.setCancelable(true)
        val alert11 = builder.create()
        alert11.show()
        return Pair(alert11, view)
    }


}
