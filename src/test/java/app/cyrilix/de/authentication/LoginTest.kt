/*
 * Drives the e-mail sign-in screen under Robolectric by launching LoginActivity, typing an
 * address, tapping login, then reading the code that backend recorded for that address and typing
 * it into the five code fields. askCode must come before enterCode, because the code fields can
 * only be found once the code screen is up. Each test judges its outcome by the activity started
 * next, by Auth.isLogin and by the texts shown. The language test also checks
 * Config.defaultLanguage and the locale of a freshly launched activity.
 */
package app.cyrilix.de.authentication

import android.widget.EditText

import app.cyrilix.de.AppTest
import app.cyrilix.de.R
import app.cyrilix.de.SplashActivity
import app.cyrilix.de.base.Config
import app.cyrilix.de.cyrilix.MainActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** A4, A5, A6: e-mail login with the code the stand-in sends, and the language switch. */
class LoginTest : AppTest() {
    /**
     * Returns once txtRC0 can be found. A caller can then read backend.lastCode and fill the code
     * fields at once.
     */
    private fun askCode(email: String): LoginActivity {
        val login = launch(LoginActivity::class.java).get()
        login.findViewById<EditText>(R.id.txtMobileNumber).setText(email)
        login.findViewById<android.view.View>(R.id.btnLogin).performClick()
        waitFor("the code screen") { login.findViewById<android.view.View>(R.id.txtRC0) != null }
        return login
    }

    /**
     * Puts one character in each field, so code[i] goes to the i-th field: "48213" puts "4" in
     * txtRC0 and "3" in txtRC4. A code shorter than five characters throws
     * StringIndexOutOfBoundsException before anything is submitted.
     */
    private fun enterCode(login: LoginActivity, code: String) {
        listOf(R.id.txtRC0, R.id.txtRC1, R.id.txtRC2, R.id.txtRC3, R.id.txtRC4).forEachIndexed { i, id ->
            login.findViewById<EditText>(id).setText(code[i].toString())
        }
        login.findViewById<android.view.View>(R.id.btnSubmit).performClick()
    }

    @Test
    fun newUserSignsInWithTheMailedCodeAndStartsRegistration() {
        val login = askCode("new.runner@example.org")
        // The !! fails the test at once if no code was recorded for this address.
        enterCode(login, backend.lastCode("new.runner@example.org")!!)
        // For an address with no registration, success is the start of RegisterWizardActivity, not
        // the main screen.
        waitFor("the registration wizard") { shadowOf(login).nextStartedActivity?.component?.className == RegisterWizardActivity::class.java.name }
        assertTrue(Auth.isLogin)
    }

    @Test
    fun wrongCodeShowsTheServersMessageAndStays() {
        val login = askCode("wrong.code@example.org")
        val code = backend.lastCode("wrong.code@example.org")!!
        // Always sends a wrong code: "12345", unless that is the real code, in which case "54321",
        // which differs in every digit.
        enterCode(login, if (code == "12345") "54321" else "12345")
        waitFor("the error message") { shown(login).any { it.contains("code is not correct") } }
        // Staying means two things: no activity was started and the code fields are still visible.
        assertEquals(null, shadowOf(login).nextStartedActivity)
        assertTrue(login.findViewById<android.view.View>(R.id.txtRC0).isShown)
        assertEquals(false, Auth.isLogin)
    }

    @Test
    fun a4_aBadAddressIsRefusedBeforeAnyMail() {
        val login = launch(LoginActivity::class.java).get()
        // An address without "@" must be refused on the device itself.
        login.findViewById<EditText>(R.id.txtMobileNumber).setText("no-at-sign.example.org")
        login.findViewById<android.view.View>(R.id.btnLogin).performClick()
        waitFor("the warning") { shown(login).contains(login.getString(R.string.Error_MobilenumberIsWrong)) }
        // A null shows that no code was recorded for the refused address.
        assertEquals(null, backend.lastCode("no-at-sign.example.org"))
    }

    @Test
    fun a4_aSignedInUserIsForwardedToMainAtOnce() {
        signIn("already.in@example.org")
        val login = launch(LoginActivity::class.java).get()
        // The forward happens during launch, before any input.
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity?.component?.className)
        assertTrue(login.isFinishing)
    }

    @Test
    fun a5_backReturnsToTheAddressAndAResentCodeSignsIn() {
        val login = askCode("resend.code@example.org")
        // Submitting the code fields empty must give the local Error_RequestCodeIsWrong warning.
        login.findViewById<android.view.View>(R.id.btnSubmit).performClick()
        waitFor("the warning") { shown(login).contains(login.getString(R.string.Error_RequestCodeIsWrong)) }
        // Back returns to the address screen, where the address has to be typed again.
        login.findViewById<android.view.View>(R.id.au0003_btn_back).performClick()
        login.findViewById<EditText>(R.id.txtMobileNumber).setText("resend.code@example.org")
        login.findViewById<android.view.View>(R.id.btnLogin).performClick()
        waitFor("the code screen") { login.findViewById<android.view.View>(R.id.btnResendRequestCode) != null }
        // The outbox size is taken before resending. When it grows, a new mail went out, and
        // lastCode then returns the newer code.
        val mails = backend.outbox.size
        login.findViewById<android.view.View>(R.id.btnResendRequestCode).performClick()
        waitFor("a new code") { backend.outbox.size > mails }
        enterCode(login, backend.lastCode("resend.code@example.org")!!)
        waitFor("the registration wizard") { shadowOf(login).nextStartedActivity?.component?.className == RegisterWizardActivity::class.java.name }
    }

    @Test
    fun a6_aChosenLanguageRestartsTheAppInIt() {
        val login = launch(LoginActivity::class.java).get()
        login.findViewById<android.view.View>(R.id.btnSelectLanguage).performClick()
        // Picks the entry by its text in the language dialog; tap clicks the nearest clickable
        // view holding it.
        tap(dialog.window!!.decorView, "Français")
        assertEquals("fr", Config.defaultLanguage)
        assertEquals(SplashActivity::class.java.name, shadowOf(login).nextStartedActivity?.component?.className)
        assertTrue(login.isFinishing)
        // A fresh launch must pick up the stored language as its first locale and show its name.
        val again = launch(LoginActivity::class.java).get()
        assertEquals("fr", again.resources.configuration.locales[0].language)
        assertTrue(shown(again).contains("Français"))
    }
}
