/*
 * Drives the account screens end to end: each test signs in a fresh address with signIn, opens
 * MainActivity on the Profile tab and follows screens with started(). It then checks both what the
 * screens show and what backend.store recorded. The helpers chain: settings builds on profileTab,
 * manageAccount on settings, and accountCode on manageAccount, each returning the activity its
 * last click started. profileTab assigns main, which reportPage reads later. Message checks wait
 * on shown(), so they pass as soon as the text appears anywhere in the activity's window.
 */
package app.cyrilix.de.authentication

import android.app.Activity
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.GridView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.AppTest
import app.cyrilix.de.R
import app.cyrilix.de.SplashActivity
import app.cyrilix.de.base.activity.BA0017AC
import app.cyrilix.de.base.activity.BA0018AC
import app.cyrilix.de.base.enums.EnumTermsLinks
import app.cyrilix.de.base.fragments.BA0020FR
import app.cyrilix.de.base.fragments.WebViewerFr
import app.cyrilix.de.base.utils.FragmentLoader
import app.cyrilix.de.cyrilix.MainActivity
import app.cyrilix.de.cyrilix.sp0041.SP0042FR

import com.google.android.material.bottomnavigation.BottomNavigationView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowToast

import java.io.File

/** A13-A20: settings, edit profile and photo, log out, deactivate / delete, invitations, reports, terms pages. */
class AccountTest : AppTest() {
    /**
     * profileTab assigns this before any test or helper reads it.
     */
    private lateinit var main: MainActivity

    /** Signed in, the Profile tab shown; returns its page. */
    private fun profileTab(email: String): View {
        signIn(email)
        main = launch(MainActivity::class.java).get()
        main.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.profile_nav
        // "Test User" is the name signIn registers by default.
        waitFor("the own profile") { shown(main).contains("Test User") }
        // Callers look up the tab's buttons from this root view.
        return main.findViewById<View>(R.id.sp0013_more_btn).rootView
    }

    /**
     * The !! fails the test when the activity holds no fragment in that container.
     */
    private fun BA0018AC.page(): Fragment = supportFragmentManager.findFragmentById(R.id.fragment_container)!!

    private fun Activity.message(text: String) = waitFor("\"$text\"") { shown(this).contains(text) }

    /** Profile tab › more: the settings page. */
    private fun settings(email: String): BA0018AC {
        profileTab(email).findViewById<View>(R.id.sp0013_more_btn).performClick()
        return started(BA0018AC::class.java).also { assertTrue(it.page() is BA0020FR) }
    }

    /** Settings › manage account. */
    private fun manageAccount(email: String): BA0018AC {
        settings(email).findViewById<View>(R.id.manage_account_btn).performClick()
        return started(BA0018AC::class.java)
    }

    @Test
    fun a13_settingsOpensEditProfileManageAccountAndFeedback() {
        val settings = settings("settings.pages@example.org")
        settings.findViewById<View>(R.id.edit_profile_btn).performClick()
        val edit = started(BA0017AC::class.java)
        // signIn uses the part of the address before "@" as the link name by default, so that is
        // what the edit screen shows.
        assertEquals("settings.pages", edit.findViewById<EditText>(R.id.edt_username_ac0017base).text.toString())
        settings.findViewById<View>(R.id.manage_account_btn).performClick()
        assertTrue(started(BA0018AC::class.java).findViewById<View>(R.id.log_out_btn).isShown)
        settings.findViewById<View>(R.id.feedback_btn).performClick()
        assertTrue(started(BA0018AC::class.java).page() is SP0042FR)
        settings.findViewById<View>(R.id.back_btn).performClick()
        assertTrue(settings.isFinishing)
    }

    @Test
    fun a14_editProfileChecksTheLinkNameAndSavesTheFields() {
        // The first sign-in gives another person the link name "taken_by_other". Logging out lets
        // the next sign-in create a different person who then tries that name.
        signIn("link.taken@example.org", link = "taken_by_other")
        Auth.logout()
        profileTab("edit.profile@example.org").findViewById<View>(R.id.edit_profile_btn).performClick()
        val edit = started(BA0017AC::class.java)
        fun field(id: Int) = edit.findViewById<EditText>(id)
        field(R.id.edt_username_ac0017base).setText("taken_by_other")
        // Looper time is let pass before waiting for the link-name check, whose result shows as
        // the field's error text.
        advance(600)
        waitFor("the link-name check") { field(R.id.edt_username_ac0017base).error?.toString() == edit.getString(R.string.taken_username) }
        // Saving while the link name is taken is refused with the correct_errors message.
        edit.findViewById<View>(R.id.btn_update_profile_info_ac0017base).performClick()
        edit.message(edit.getString(R.string.correct_errors))
        field(R.id.edt_username_ac0017base).setText("edited_profile")
        advance(600)
        waitFor("the link-name check") { field(R.id.edt_username_ac0017base).error?.toString() == edit.getString(R.string.available_username) }
        field(R.id.edt_firstname_ac0017base).setText("Edda")
        field(R.id.edt_about_me_ac0017base).setText("Runs at dawn")
        field(R.id.edt_homepage_ac0017base).setText("https://example.org/edda")
        // The gender is asserted as true below.
        edit.findViewById<View>(R.id.option_true_ac0017base).performClick()
        edit.findViewById<View>(R.id.btn_update_profile_info_ac0017base).performClick()
        waitFor("the saved profile") { edit.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)
        val person = backend.store.person(Auth.personId)!!
        // Last name, link-name default and birthday come from signIn's registration call: "User"
        // and 1990, 5, 17 become "1990-05-17T00:00:00".
        assertEquals(listOf("Edda", "User", "edited_profile", "Runs at dawn", "https://example.org/edda", true, "1990-05-17T00:00:00"),
            listOf(person.firstName, person.lastName, person.linkName, person.about, person.homePage, person.gender, person.birthday))
        assertEquals("Edda", Auth.personInfo.getString("FirstName"))
    }

    @Test
    fun a15_aPickedPhotoBecomesTheProfileImage() {
        // A real PNG is copied to a temporary file so the media row below points at existing
        // bytes.
        val photo = File.createTempFile("portrait", ".png").apply { writeBytes(File("src/main/res/mipmap-mdpi/ic_activity_rate3.png").readBytes()) }
        val media = MatrixCursor(arrayOf(MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.WIDTH,
            MediaStore.MediaColumns.HEIGHT, MediaStore.MediaColumns.ORIENTATION, MediaStore.MediaColumns.DATE_MODIFIED))
        media.addRow(arrayOf(photo.absolutePath, "image/png", 96, 96, 0, 1L))
        // The provider answers only the external images query, with that single row, so the photo
        // picker sees one image.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, object : android.content.ContentProvider() {
            override fun onCreate() = true
            override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
                if (uri == MediaStore.Images.Media.EXTERNAL_CONTENT_URI) media else null
            override fun getType(uri: Uri): String? = null
            override fun insert(uri: Uri, values: ContentValues?): Uri? = null
            override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
            override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
        })
        // Granting the permission up front keeps a permission request out of the way.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        profileTab("new.photo@example.org").findViewById<View>(R.id.edit_profile_btn).performClick()
        val edit = started(BA0017AC::class.java)
        edit.findViewById<View>(R.id.photo_fab).performClick()
        val grid = views(laidOut(dialog.window!!.decorView)).filterIsInstance<GridView>().single()
        grid.performItemClick(grid.getChildAt(0), 0, 0)
        edit.findViewById<View>(R.id.btn_update_profile_info_ac0017base).performClick()
        waitFor("the saved profile") { edit.isFinishing }
        val image = backend.store.person(Auth.personId)!!.profileImage
        // The uploaded file must equal the picked photo byte for byte, and the signed-in person's
        // avatar must name that same file.
        assertTrue(backend.store.files[image]!!.bytes.contentEquals(photo.readBytes()))
        assertEquals(image, Auth.personAvatar)
    }

    @Test
    fun a16_logOutReturnsToTheSplash() {
        val manage = manageAccount("log.out@example.org")
        manage.findViewById<View>(R.id.log_out_btn).performClick()
        assertFalse(Auth.isLogin)
        assertEquals(SplashActivity::class.java.name, shadowOf(manage).nextStartedActivity?.component?.className)
        assertTrue(manage.isFinishing)
    }

    /** Manage account › [button]: the code page, a code asked for. */
    private fun accountCode(email: String, button: Int, kind: String): Pair<BA0018AC, String> {
        manageAccount(email).findViewById<View>(button).performClick()
        val page = started(BA0018AC::class.java)
        page.findViewById<View>(R.id.send_vc_btn).performClick()
        page.message(page.getString(R.string.AU0046VCSentSuccess))
        return page to backend.lastCode(email, kind)!!
    }

    @Test
    fun a17_aWrongCodeIsRefusedAndTheRightOneDeactivates() {
        val (page, code) = accountCode("deactivate.me@example.org", R.id.deactivate_btn, "deactivate account")
        val id = Auth.personId
        // The wrong code always differs from the real one: 54321 is used when the real code is
        // 12345.
        page.findViewById<EditText>(R.id.code_et).setText(if (code == "12345") "54321" else "12345")
        page.findViewById<View>(R.id.deactivate_btn).performClick()
        // button1 is the dialog's positive button, which confirms the action.
        dialog.findViewById<View>(android.R.id.button1).performClick()
        page.message("The verification code is not correct.")
        // After a refused code, the person is still signed in.
        assertTrue(Auth.isLogin)
        page.findViewById<EditText>(R.id.code_et).setText(code)
        page.findViewById<EditText>(R.id.comment_et).setText("Taking a break")
        page.findViewById<View>(R.id.deactivate_btn).performClick()
        dialog.findViewById<View>(android.R.id.button1).performClick()
        waitFor("the sign-out") { page.isFinishing }
        assertFalse(Auth.isLogin)
        assertFalse(backend.store.people[id]!!.active)
        // The comment typed on the page is stored with the deactivation record.
        assertEquals("Taking a break", backend.store.records.last { it["kind"] == "account deactivated" }["comment"])
    }

    @Test
    fun a17_aShortCodeIsRefusedAndTheRightOneDeletes() {
        val (page, code) = accountCode("delete.me@example.org", R.id.delete_account_btn, "delete account")
        val id = Auth.personId
        // A four-character code is answered with the code warning; no confirmation dialog is
        // clicked at this step.
        page.findViewById<EditText>(R.id.code_et).setText(code.take(4))
        page.findViewById<View>(R.id.delete_btn).performClick()
        page.message(page.getString(R.string.AU0046CodeWarning))
        page.findViewById<EditText>(R.id.code_et).setText(code)
        page.findViewById<View>(R.id.delete_btn).performClick()
        dialog.findViewById<View>(android.R.id.button1).performClick()
        waitFor("the sign-out") { page.isFinishing }
        assertEquals(SplashActivity::class.java.name, shadowOf(page).nextStartedActivity?.component?.className)
        // Deleting removes the person from the store, not just marking them inactive.
        assertEquals(null, backend.store.person(id))
    }

    @Test
    fun a18_invitationsAreSentListedResentAndCancelled() {
        profileTab("inviter@example.org").findViewById<View>(R.id.sp0013_invite_btn).performClick()
        val page = started(BA0018AC::class.java)
        val email = page.findViewById<EditText>(R.id.au0040_edt_email)
        val list = page.findViewById<RecyclerView>(R.id.rv_invitations)
        // A new person starts with 10 invitations left; after the two sends below, the page shows
        // 8.
        page.message(page.getString(R.string.AU0040InvitationLeft, 10))
        email.setText("not-an-address")
        page.findViewById<View>(R.id.au0040_btn_sendInvitation).performClick()
        page.message(page.getString(R.string.AU0040Error_EmailIsWrong))
        for (friend in listOf("friend.one@example.org", "friend.two@example.org")) {
            email.setText(friend)
            page.findViewById<View>(R.id.au0040_btn_sendInvitation).performClick()
            // Each send is complete once the backend holds an invitation code for the friend and
            // the list shows as many rows as the server has invitations by this person.
            waitFor("the invitation") { backend.lastCode(friend, "invitation") != null && list.adapter!!.itemCount == backend.store.invitations.count { it.by == Auth.personId } }
        }
        page.message(page.getString(R.string.AU0040InvitationLeft, 8))
        assertTrue(texts(laidOut(list)).containsAll(listOf("friend.one@example.org", "friend.two@example.org")))
        val mails = backend.outbox.size
        tap(list, "Resend")
        // A resend counts as done once the outbox has grown and the list shows its rows again.
        waitFor("the resent invitation") { backend.outbox.size > mails && texts(laidOut(list)).contains("Cancel") }
        tap(list, "Cancel")
        // Cancelling leaves one invitation, both in the list and on the server.
        waitFor("the cancelled invitation") { list.adapter!!.itemCount == 1 }
        assertEquals(1, backend.store.invitations.count { it.by == Auth.personId })
    }

    /** Another person's profile › more › report: the report page. */
    private fun reportPage(reporter: String, reported: String): Pair<BA0018AC, Int> {
        val target = signIn(reported)
        Auth.logout()
        profileTab(reporter)
        // Opens the other person's profile from main, the activity profileTab started.
        FragmentLoader.SP.loadProfilePage(main, target)
        val profile = started(BA0018AC::class.java)
        waitFor("the other profile") { shown(profile).contains("Test User") }
        profile.findViewById<View>(R.id.sp0013_more_btn).performClick()
        profile.findViewById<View>(R.id.setting_menu_report_btn).performClick()
        return started(BA0018AC::class.java) to target
    }

    @Test
    fun a19_aReportWithItsReasonAndTextReachesTheServer() {
        val (page, target) = reportPage("reporter@example.org", "reported@example.org")
        val form = laidOut(page.findViewById<RecyclerView>(R.id.form_rv))
        tap(form, "Spam")
        laidOut(dialog.window!!.decorView)
        (dialog as android.app.AlertDialog).listView.let { it.performItemClick(it.getChildAt(2), 2, 2) }
        views(laidOut(form)).filterIsInstance<EditText>().single().setText("Fake account")
        page.findViewById<View>(R.id.btnSendReport).performClick()
        waitFor("the report") { page.isFinishing }
        assertEquals(page.getString(R.string.AU0009SendReportSuccessMessage), ShadowToast.getTextOfLatestToast())
        val report = backend.store.records.last { it["kind"] == "report" }
        // target_type "1" with the person's id marks a report on a profile.
        assertEquals(listOf("1", "$target", "3", "Fake account"), listOf(report["target_type"], report["targetId"], report["report_type"], report["report_description"]))
    }

    @Test
    fun a19_aReportOnAGoneProfileShowsTheServersMessageAndStays() {
        val (page, target) = reportPage("late.reporter@example.org", "gone.soon@example.org")
        // The person is removed after the report page has opened, so the send meets a missing
        // profile.
        backend.store.people.remove(target)
        page.findViewById<View>(R.id.btnSendReport).performClick()
        page.message("This profile is not available.")
        assertFalse(page.isFinishing)
        // No report record may exist for the missing person.
        assertTrue(backend.store.records.none { it["kind"] == "report" && it["targetId"] == "$target" })
    }

    @Test
    fun a20_theTermsAndPrivacyPagesLoadTheirAddresses() {
        val settings = settings("terms.reader@example.org")
        for ((button, link) in listOf(R.id.terms_btn to EnumTermsLinks.SPRegister, R.id.privacy_btn to EnumTermsLinks.SPPrivacyPolicy)) {
            settings.findViewById<View>(button).performClick()
            val page = started(BA0018AC::class.java)
            assertTrue(page.page() is WebViewerFr)
            // Each page must load the value of its EnumTermsLinks entry.
            assertEquals(link.value, shadowOf(page.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
            page.findViewById<View>(R.id.back_btn).performClick()
            assertTrue(page.isFinishing)
        }
    }
}
