package app.cyrilix.de.authentication

import android.widget.EditText

import app.cyrilix.de.AppTest
import app.cyrilix.de.R

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** A4, A5: e-mail login with the code the stand-in sends. */
class LoginTest : AppTest() {
    private fun askCode(email: String): LoginActivity {
        val login = launch(LoginActivity::class.java).get()
        login.findViewById<EditText>(R.id.txtMobileNumber).setText(email)
        login.findViewById<android.view.View>(R.id.btnLogin).performClick()
        waitFor("the code screen") { login.findViewById<android.view.View>(R.id.txtRC0) != null }
        return login
    }

    private fun enterCode(login: LoginActivity, code: String) {
        listOf(R.id.txtRC0, R.id.txtRC1, R.id.txtRC2, R.id.txtRC3, R.id.txtRC4).forEachIndexed { i, id ->
            login.findViewById<EditText>(id).setText(code[i].toString())
        }
        login.findViewById<android.view.View>(R.id.btnSubmit).performClick()
    }

    @Test
    fun newUserSignsInWithTheMailedCodeAndStartsRegistration() {
        val login = askCode("new.runner@example.org")
        enterCode(login, backend.lastCode("new.runner@example.org")!!)
        waitFor("the registration wizard") { shadowOf(login).nextStartedActivity?.component?.className == RegisterWizardActivity::class.java.name }
        assertTrue(Auth.isLogin)
    }

    @Test
    fun wrongCodeShowsTheServersMessageAndStays() {
        val login = askCode("wrong.code@example.org")
        val code = backend.lastCode("wrong.code@example.org")!!
        enterCode(login, if (code == "12345") "54321" else "12345")
        waitFor("the error message") { shown(login).any { it.contains("code is not correct") } }
        assertEquals(null, shadowOf(login).nextStartedActivity)
        assertTrue(login.findViewById<android.view.View>(R.id.txtRC0).isShown)
        assertEquals(false, Auth.isLogin)
    }
}
