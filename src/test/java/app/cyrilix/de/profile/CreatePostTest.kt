/*
 * Robolectric tests for creating a post on the own profile's post screen, SP0015AC: text with
 * audience, comments and a schedule, a photo, a video, the empty case with discard, and places
 * chosen through the BA0016AC map. DeviceMedia plays the device's media store under the "media"
 * authority, listing the files that pick writes into the page's cache directory. Each test enters
 * values, publishes, and reads the newest post by the author from the server through lastPost,
 * then checks its fields. The place tests hand the map's result back to the post screen by hand.
 */
package app.cyrilix.de.profile

import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import android.widget.EditText
import android.widget.GridView

import app.cyrilix.de.R
import app.cyrilix.de.base.activity.BA0016AC
import app.cyrilix.de.cyrilix.MainActivity
import app.cyrilix.de.cyrilix.SP0015AC

import backend.search
import backend.socialpost

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import java.io.File
import java.util.Calendar

/** The device's media store as the picker reads it: the files listed in [files] (path to MIME type). */
class DeviceMedia : ContentProvider() {
    /**
     * Shared and static: pick clears it and adds a single file before every pick, so earlier
     * tests' files never show.
     */
    companion object { val files = mutableListOf<Pair<File, String>>() }
    override fun onCreate() = true
    override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) =
        MatrixCursor(arrayOf("_data", "mime_type", "width", "height", "orientation", "date_modified")).apply {
            // A uri containing "video" lists only video MIME types, and every other uri lists only
            // the rest, so an image query never returns the mp4. Each row has size 64 by 48,
            // orientation 0 and date_modified in seconds, which is lastModified / 1000.
            files.filter { (uri.toString().contains("video")) == it.second.startsWith("video") }
                .forEach { (f, mime) -> addRow(arrayOf(f.absolutePath, mime, 64, 48, 0, f.lastModified() / 1000)) }
        }
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
}

/** B27, B28: creating a post from the own profile. */
class CreatePostTest : SocialTest() {
    private fun newPost(main: MainActivity): SP0015AC {
        tap(main, R.id.sp0013_add_post_btn)
        return started(SP0015AC::class.java)
    }

    /**
     * Publishing is done once the page finishes.
     */
    private fun publish(page: SP0015AC) {
        tap(page, "Publish")
        waitFor("the post to be published") { page.isFinishing }
    }

    /**
     * Takes the last post by [by] in the order posts.values gives, read inside server { }.
     */
    private fun lastPost(by: Int) = server { socialpost.posts.values.last { it.by == by } }

    /** Puts a file on the device ([mime] image/png or video/mp4) and picks it in the post screen's picker. */
    private fun pick(page: SP0015AC, mime: String) {
        // nanoTime keeps file names apart between picks, and the extension comes from the MIME
        // type: "image/png" gives png and "video/mp4" gives mp4.
        val file = File(page.cacheDir, "media${System.nanoTime()}." + mime.substringAfter('/'))
        // An image is a red 64 by 48 PNG, while a video is just 4096 bytes written to the .mp4
        // file.
        if (mime.startsWith("image")) Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
            .compress(Bitmap.CompressFormat.PNG, 100, file.outputStream())
        else file.writeBytes(ByteArray(4096) { it.toByte() })
        DeviceMedia.files.clear()
        DeviceMedia.files.add(file to mime)
        // Registering after the list is filled means the picker sees only this file.
        Robolectric.setupContentProvider(DeviceMedia::class.java, "media")
        tap(page, R.id.select_image_iv)
        // The picker dialog's view is expected to be the GridView itself.
        val grid = shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).view as GridView
        // Position 0 is the only row the provider returns.
        grid.performItemClick(null, 0, 0)
        advance(100)
    }

    /** B27: a text post for friends with comments off, scheduled for later; the profile shows "profile updated". */
    @Test
    fun b27_textPostWithAudienceCommentsAndSchedule() {
        val ann = signIn("b27.ann@example.org", "Ann", "Lee")
        val main = tab(R.id.profile_nav)
        val page = newPost(main)
        page.findViewById<EditText>(R.id.post_text_et).setText("Long run on sunday")
        tap(page, "Public")
        // Item 1 of the audience list is the one expected to read Friends.
        shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).clickOnItem(1)
        see(page, "Friends")
        tap(page, R.id.comments_status_switch)
        tap(page, "Schedule")
        // The day one hour from now: after 23:00 this is the next day, so 23:59 on that day is
        // still in the future.
        val day = Calendar.getInstance().apply { add(Calendar.HOUR_OF_DAY, 1) }
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            updateDate(day[Calendar.YEAR], day[Calendar.MONTH], day[Calendar.DAY_OF_MONTH])
            getButton(DatePickerDialog.BUTTON_POSITIVE).performClick()
        }
        advance(100)
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply {
            updateTime(23, 59)
            getButton(TimePickerDialog.BUTTON_POSITIVE).performClick()
        }
        advance(100)
        // The same Calendar fills every field through %<t, so the text reads year-month-day
        // followed by 23:59.
        val at = String.format("%tY-%<tm-%<td 23:59", day)
        see(page, at)
        publish(page)
        val post = lastPost(ann)
        assertEquals("Long run on sunday", post.text)
        assertEquals(3, post.permission)
        assertFalse(post.commentsOn)
        // 3,000,000 ms is 50 minutes. The earliest schedule comes when now is just before 23:00,
        // which puts 23:59 about 59 minutes ahead, still above that bound.
        assertTrue(post.on > System.currentTimeMillis() + 3_000_000)

        // Returns RESULT_OK to the profile for the post screen's request, which makes it show
        // "Profile updated".
        shadowOf(main).receiveResult(page.intent, Activity.RESULT_OK, null)
        see(main, "Profile updated")
        // The system rebuilds the page while the date picker is open (the screen turned): the page shows again.
        val turned = Robolectric.buildActivity(SP0015AC::class.java, page.intent).setup()
        tap(turned.get(), "Schedule")
        turned.recreate()
        see(turned.get(), "Publish")
    }

    /** B27: a photo picked from the device is uploaded and posted; it shows in the gallery. */
    @Test
    fun b27_photoPost() {
        val ann = signIn("b27p.ann@example.org", "Ann", "Lee")
        val page = newPost(tab(R.id.profile_nav))
        pick(page, "image/png")
        page.findViewById<EditText>(R.id.post_text_et).setText("Red square")
        publish(page)
        val post = lastPost(ann)
        // Type 5 is expected for a photo post, along with its caption.
        assertEquals(5 to "Red square", post.type to post.text)
        // The uploaded photo must be among the server's files.
        assertTrue(server { post.file in files })
    }

    /** B27: a video picked from the device goes through compression, its thumbnail and the video are uploaded. */
    @Test
    fun b27_videoPost() {
        val ann = signIn("b27v.ann@example.org", "Ann", "Lee")
        val page = newPost(tab(R.id.profile_nav))
        pick(page, "video/mp4")
        publish(page)
        val post = lastPost(ann)
        assertEquals(8, post.type)
        // Both the video and its thumbnail must be among the server's files.
        assertTrue(server { post.file in files && post.thumbnail in files })
    }

    /** B27: nothing to post asks for a caption; Back asks first and discards. */
    @Test
    fun b27_emptyPostAndDiscard() {
        val ann = signIn("b27d.ann@example.org", "Ann", "Lee")
        val page = newPost(tab(R.id.profile_nav))
        // Publishing with no text and no media shows the no-caption error and keeps the page open.
        tap(page, "Publish")
        see(page, page.getString(R.string.SP0015NoCaptionError))
        page.findViewById<EditText>(R.id.post_text_et).setText("never mind")
        // Back with text entered asks first, and confirm accepts the discard.
        tap(page, "Back")
        confirm()
        assertTrue(page.isFinishing)
        assertTrue(server { socialpost.posts.values.none { it.by == ann } })
    }

    /** Opens the place picker from the post screen, lets [choose] pick, and hands its answer back to the post screen. */
    private fun place(page: SP0015AC, choose: (BA0016AC) -> Unit) {
        // Location permissions are granted before the map opens, so it can use the device
        // position.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
            .grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)
        tap(page, R.id.sp0015_tv_location)
        val map = started(BA0016AC::class.java)
        choose(map)
        waitFor("the place picker to close") { map.isFinishing }
        // The map's result code and intent go back to the post screen through a request intent
        // built here, not the one that started the map.
        shadowOf(page).receiveResult(Intent(page, BA0016AC::class.java), shadowOf(map).resultCode, shadowOf(map).resultIntent)
    }

    /** B28: a place found by name is attached to the post. */
    @Test
    fun b28_placeFromSearch() {
        val ann = signIn("b28.ann@example.org", "Ann", "Lee")
        val page = newPost(tab(R.id.profile_nav))
        place(page) { map ->
            map.findViewById<EditText>(R.id.et_search).setText("tempel")
            // Real time passes so the place search, run after a delay, can answer before the rows
            // are read.
            Thread.sleep(900)
            see(map, "Tempelhofer Feld")
            tap(map, "Tempelhofer Feld")
            tap(map, "Use this location")
        }
        // The label shows the place's coordinates after the select-location text.
        see(page, page.getString(R.string.SP0015SelectLocationBtnTxt) + " (52.473, 13.401)")
        page.findViewById<EditText>(R.id.post_text_et).setText("Kites")
        publish(page)
        val post = lastPost(ann)
        assertEquals(2, post.placeId)
        assertEquals(52.473, post.lat, 1e-5)
        // Coordinates are compared with a tolerance of 1e-5.
        assertEquals(13.401, post.lon, 1e-5)
    }

    /** B28: the map centres on the device's position; that point is saved as a new place, or used as it is (skip). */
    @Test
    fun b28_myPositionSavedAsNewPlaceOrSkipped() {
        // This test sets the position itself and clears it in finally, because this class has no
        // @After that would.
        System.setProperty("device.lat", "48.137"); System.setProperty("device.lng", "11.575")
        try {
            shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.location.LocationManager::class.java)).setLocationEnabled(true)
            val ann = signIn("b28m.ann@example.org", "Ann", "Lee")
            val page = newPost(tab(R.id.profile_nav))
            place(page) { map ->
                advance(500)
                tap(map, "Use this location")
                val dialog = ShadowDialog.getLatestDialog()
                // A title in the dialog saves the point as a new place.
                dialog.findViewById<EditText>(R.id.location_title).setText("Marienplatz corner")
                dialog.findViewById<android.view.View>(R.id.btn_submit_location).performClick()
            }
            // The saved place is the last one in the server's places, with the title, the device's
            // coordinates and the author.
            val saved = server { search.places.last() }
            assertEquals(listOf("Marienplatz corner", 48.137, 11.575, ann), listOf(saved.title, saved.lat, saved.lon, saved.by))
            place(page) { map ->
                advance(500)
                tap(map, "Use this location")
                // Skip uses the point without saving a place.
                ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.btn_skip).performClick()
            }
            see(page, page.getString(R.string.SP0015SelectLocationBtnTxt) + " (48.137, 11.575)")
            page.findViewById<EditText>(R.id.post_text_et).setText("Here now")
            publish(page)
            val post = lastPost(ann)
            // A skipped place leaves placeId 0 and keeps the raw coordinates.
            assertEquals(Triple(0, 48.137, 11.575), Triple(post.placeId, post.lat, post.lon))
        } finally {
            System.clearProperty("device.lat"); System.clearProperty("device.lng")
        }
    }

}
