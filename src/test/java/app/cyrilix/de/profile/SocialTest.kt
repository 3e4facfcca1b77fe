package app.cyrilix.de.profile

import android.app.Activity
import android.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.cyrilix.de.AppTest
import app.cyrilix.de.R
import app.cyrilix.de.base.activity.BA0018AC
import app.cyrilix.de.base.enums.EnumServiceType
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.model.SPLFileInfo
import app.cyrilix.de.base.network.services.UploadFileDelegate
import app.cyrilix.de.base.network.services.addPost
import app.cyrilix.de.base.network.services.uploadFile
import app.cyrilix.de.base.utils.FragmentLoader
import app.cyrilix.de.cyrilix.MainActivity

import org.json.JSONObject
import org.robolectric.shadows.ShadowDialog

/** Helpers of the social tests: people and posts made through the app's own calls, taps on what the user sees. */
abstract class SocialTest : AppTest() {
    /** A text post of the signed-in person (2 = public); returns its id. */
    fun post(text: String, permission: Int = 2): String = call {
        Services.SocialPost().addPost(text, "", JSONObject(), "", false, JSONObject(), 0.0, 0.0, 0, permission, EnumServiceType.NONE, 0, "", it)
    }.getJSONObject("data").getString("ActivityId")

    /** A photo post of the signed-in person: a small PNG uploaded through the app's file calls; returns its id. */
    fun photoPost(text: String): String {
        val file = java.io.File.createTempFile("photo", ".png")
        android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).apply { eraseColor(android.graphics.Color.BLUE) }
            .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, file.outputStream())
        var name: String? = null
        var data = JSONObject()
        Services.FileServerHelper().uploadFile(SPLFileInfo(file, width = 40, height = 30), object : UploadFileDelegate {
            override fun onSuccess(fileName: String, fileData: JSONObject) { name = fileName; data = fileData }
            override fun onError(errorMsg: String) = error(errorMsg)
        })
        waitFor("the upload") { name != null }
        return call {
            Services.SocialPost().addPost(text, "", JSONObject(), name!!, false, data, 0.0, 0.0, 0, 2, EnumServiceType.NONE, 0, "", it)
        }.getJSONObject("data").getString("ActivityId")
    }

    /** MainActivity with the bottom tab [tab] selected. */
    fun tab(tab: Int): MainActivity = mainOn(tab).get().also { advance(100) }

    /** The profile page of [personId], opened the way avatars and names open it. */
    fun profile(from: Activity, personId: Int): BA0018AC {
        FragmentLoader.SP.loadProfilePage(from, personId)
        return started(BA0018AC::class.java)
    }

    /** Waits until [activity] shows [text]. */
    fun see(activity: Activity, vararg text: String) = waitFor("${text.toList()} on screen, showing ${shown(activity)}") {
        shown(activity).containsAll(text.toList())
    }

    /** Taps the view [id] of [activity]. */
    fun tap(activity: Activity, id: Int) { activity.findViewById<View>(id).performClick(); advance(100) }

    /** Taps the shown text [text] (the view showing it, or its nearest clickable parent). */
    fun tap(activity: Activity, text: String) {
        var v: View? = find(activity.window.decorView, text) ?: error("'$text' not shown: ${shown(activity)}")
        while (v != null && !v.isClickable) v = v.parent as? View
        v!!.performClick()
        advance(100)
    }

    protected fun find(view: View, text: String): View? = when {
        view.visibility != View.VISIBLE -> null
        view is TextView -> view.takeIf { it.text.toString() == text }
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    /** Pulls [id] (a SwipeRefreshLayout) down. */
    fun pull(activity: Activity, id: Int) {
        pull(activity.findViewById<SwipeRefreshLayout>(id))
        advance(100)
    }

    /** Answers the open confirmation dialog with its positive button. */
    fun confirm() {
        when (val d = ShadowDialog.getLatestDialog()) {
            is AlertDialog -> d.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            else -> (d as androidx.appcompat.app.AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
        advance(100)
    }

    /** The backend's state, read under its lock. */
    fun <T> server(read: backend.Store.() -> T): T = synchronized(backend.store) { backend.store.read() }
}
