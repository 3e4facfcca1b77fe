/*
 * Covers the on-street team page and the follow, logo and QR features that team, cup and match
 * pages share. Three tests loop over the same steps for a team, a cup and a match. In each round
 * the button is picked by whichever id the open page has, and every page is waited on with see
 * before it is clicked. The logo test registers the Images provider under the media authority, so
 * the image picker lists one red PNG. The QR test renders the code with native graphics and
 * decodes the bitmap with ZXing to compare its text.
 */
package app.cyrilix.de.onstreet

import android.app.AlertDialog
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.provider.MediaStore
import android.widget.GridView
import android.widget.ImageView

import app.cyrilix.de.R
import app.cyrilix.de.base.utils.FragmentLoader

import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog

import java.io.File

class OsTeamPageTest : OsPageTest() {
    /** D14, D24: the team page, its news, comments and matches tabs; a match opens its page. */
    @Test
    fun teamPageShowsHeaderAndItsTabs() {
        signInOs("team.page@example.org")
        val page = open { FragmentLoader.OS.loadOSTeamDetailPage(it, null, teamId("kreuzberg_kickers")) }
        see(page, "Kreuzberg Kickers", "kreuzberg_kickers", "Friday evening football")
        see(page, "Training moves to Thursday")
        tab(page, "Comments")
        see(page, "Are you looking for new players?")
        tab(page, "Matches")
        see(page, "Tempelhof Rovers", "Schwabing Street FC")
        tap(row(page, "Schwabing Street FC"))
        // The row starts the match page, read with startedPage; that match has not begun, so it
        // shows "Not started".
        see(startedPage().first, "Schwabing Street FC", "Kreuzberg Kickers", "Not started")
    }

    /** D17: following and unfollowing a team, a cup and a match, each stored under its own target type. */
    @Test
    fun followAndUnfollowTeamCupAndMatch() {
        val me = signInOs("follower@example.org")
        // The match is one outside any cup with a result; os.follows holds each follow as a triple
        // of person, target type and id.
        val team = teamId("alex_hoopers"); val cup = cupId("Kreuzberg Tennis Open"); val match = os.matches.values.first { it.cup == 0 && it.result > 0 }.id
        // The target types expected are 2 for a team, 3 for a cup and 1 for a match.
        for ((load, type, id) in listOf(
            Triple({ c: android.content.Context -> FragmentLoader.OS.loadOSTeamDetailPage(c, null, team) }, 2, team),
            Triple({ c: android.content.Context -> FragmentLoader.OS.loadOSCupDetailPage(c, null, cup) }, 3, cup),
            Triple({ c: android.content.Context -> FragmentLoader.OS.loadOSMatchDetailPage(c, null, match) }, 1, match))) {
            val page = open(load)
            see(page, "Follow (")
            // Counting this target's follows first lets the label be checked as before + 1 and
            // then back to before, whatever the seed holds.
            val before = os.follows.count { it.second == type && it.third == id }
            // Each page holds one of the three follow buttons; findViewById gives null for the
            // others, so first picks the one present.
            click(page, listOf(R.id.follow_team_btn, R.id.follow_cup_btn, R.id.follow_match_btn).first { page.findViewById<android.view.View>(it) != null })
            see(page, "Following (${before + 1})")
            assertTrue(Triple(me, type, id) in os.follows)
            click(page, listOf(R.id.follow_team_btn, R.id.follow_cup_btn, R.id.follow_match_btn).first { page.findViewById<android.view.View>(it) != null })
            see(page, "Follow ($before)")
            assertTrue(Triple(me, type, id) !in os.follows)
        }
    }

    /** D18: the creator of a team and of a cup picks a new logo (picker stand-in); it is uploaded and becomes the logo. */
    @Test
    fun creatorChangesTeamAndCupLogo() {
        val me = signInOs("logo.owner@example.org")
        val team = newTeam("Logo Owners")
        val cup = newCup(me, "Logo Open", emptyList())
        // A 64 by 64 red PNG in a temp file; the Images provider reports its path as the only
        // image.
        val image = File.createTempFile("logo", ".png").apply {
            outputStream().use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        Images.file = image
        // Registering Images under MediaStore.AUTHORITY sends the app's media queries to it.
        Robolectric.setupContentProvider(Images::class.java, MediaStore.AUTHORITY)
        for ((page, logo) in listOf(
            open { FragmentLoader.OS.loadOSTeamDetailPage(it, null, team) }.also { see(it, "Logo Owners") } to { os.teams[team]!!.logo },
            open { FragmentLoader.OS.loadOSCupDetailPage(it, null, cup) }.also { see(it, "Logo Open") } to { os.cups[cup]!!.logo })) {
            click(page, R.id.profile_image)
            (shadowOf(ShadowAlertDialog.getLatestAlertDialog()).view as GridView).performItemClick(null, 0, 0)
            // A new team or cup has an empty logo until the upload ends; the logo it then gets
            // must name a file in backend.store.files.
            waitFor("the new logo") { logo().isNotEmpty() }
            assertTrue(logo() in backend.store.files)
        }
    }

    /** D19: the QR codes of a team, a cup and a match page carry their own prefixes (OSVT, OSVC, OSVM) and ids. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun qrCodesOfTeamCupAndMatch() {
        signInOs("qr.viewer@example.org")
        // Any match of the cup works here, since only its id goes into the code.
        val team = teamId("mitte_united"); val cup = cupId("Berlin Street Football Cup"); val match = os.matches.values.first { it.cup == cup }.id
        for ((load, code, name) in listOf(
            Triple({ c: android.content.Context -> FragmentLoader.OS.loadOSTeamDetailPage(c, null, team) }, "OSVT$team", "Mitte United"),
            Triple({ c: android.content.Context -> FragmentLoader.OS.loadOSCupDetailPage(c, null, cup) }, "OSVC$cup", "Berlin Street Football Cup"),
            Triple({ c: android.content.Context -> FragmentLoader.OS.loadOSMatchDetailPage(c, null, match) }, "OSVM$match", "Follow ("))) {
            val page = open(load)
            see(page, name)
            // Each page has one of the three QR button ids; the one present is clicked, which
            // starts the QR page.
            click(page, listOf(R.id.os0007_btn_qr, R.id.os0006_btn_qr, R.id.os0020_btn_qr).first { page.findViewById<android.view.View>(it) != null })
            val qr = startedPage().first
            // The ImageView gets a BitmapDrawable once the code is drawn; native graphics mode
            // gives that bitmap real pixels to decode.
            waitFor("the QR image") { advance(50); qr.findViewById<ImageView>(R.id.qr_code_img).drawable is BitmapDrawable }
            assertEquals(code, read((qr.findViewById<ImageView>(R.id.qr_code_img).drawable as BitmapDrawable).bitmap))
        }
    }

    /**
     * Copies the bitmap's pixels into an int array, binarizes them and decodes a QR code,
     * returning its text; decode throws if no code is found.
     */
    private fun read(b: Bitmap): String {
        val px = IntArray(b.width * b.height).also { b.getPixels(it, 0, b.width, 0, 0, b.width, b.height) }
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(b.width, b.height, px)))).text
    }

    /**
     * Gives this file Robolectric's shadow of an AlertDialog, so the picker dialog's view can be
     * read.
     */
    private fun shadowOf(d: AlertDialog?) = org.robolectric.Shadows.shadowOf(d)

    /** The device's image library: one picture. */
    class Images : ContentProvider() {
        // Must be set before the provider is queried; query reads it on each call and fails with a
        // null pointer error while it is null.
        companion object { var file: File? = null }
        override fun onCreate() = true
        // Every query, whatever its uri, projection or selection, returns the same single row: id
        // 1, a 64 by 64 PNG at the file's path, orientation 0.
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor =
            MatrixCursor(arrayOf("_id", "mime_type", "_data", "width", "height", "orientation", "date_modified")).apply {
                addRow(arrayOf<Any>(1L, "image/png", file!!.path, 64, 64, 0, 1L))
            }
        override fun getType(uri: Uri) = "image/png"
        // Writes change nothing: insert returns null, and delete and update report 0 rows.
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }
}
