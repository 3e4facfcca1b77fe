/*
 * Sets up process-wide state at application start: the application context and a PreferenceHelper
 * go into the companion, an "IMEI" preference is ensured, the media player is built, light theme
 * is forced, then OneSignal starts. Companion members are usable only after onCreate has run.
 */
package app.cyrilix.de

import android.content.Context

import androidx.appcompat.app.AppCompatDelegate
import androidx.media3.database.ExoDatabaseProvider
import androidx.media3.datasource.cache.Cache
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import androidx.multidex.MultiDexApplication

import app.cyrilix.de.base.utils.Log
import app.cyrilix.de.base.utils.helpers.PreferenceHelper

import com.onesignal.OneSignal
import com.onesignal.debug.LogLevel

import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class App : MultiDexApplication() {
    private var cache: Cache? = null
    lateinit var playerConfig: ExoPlayer

    override fun onCreate() {
        super.onCreate()

        Companion.context = this.applicationContext
        prefHelper = PreferenceHelper(this)
        val IMEI: String = prefHelper.getString("IMEI", "")
        // An empty string is the default when no "IMEI" value is stored, so a random UUID is
        // written only when none exists yet.
        if (IMEI == "") {
            prefHelper.putString(UUID.randomUUID().toString(), "IMEI")
        }
        initPlayerConfig(this)
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        initOneSignal()
    }

    private fun initOneSignal() {
        OneSignal.Debug.logLevel = LogLevel.VERBOSE
        OneSignal.initWithContext(this, getString(R.string.OneSignal_APP_ID))
        // requestPermission runs on the IO dispatcher, so onCreate returns without waiting for the
        // user's answer.
        CoroutineScope(Dispatchers.IO).launch {
            OneSignal.Notifications.requestPermission(false)
        }
    }

    private fun initPlayerConfig(context: Context) {
        // Buffering holds at least 32768 ms and at most 65536 ms of media; playback starts or
        // resumes once 1024 ms is buffered.
        val loadControl = DefaultLoadControl.Builder()
            .setBufferDurationsMs(1024 * 32, 1024 * 64, 1024, 1024)
            .build()
        val cacheSize: Long = 100_000_000L
        // Least-recently-used entries are evicted past 100_000_000 bytes; external cache storage
        // is used, or internal cacheDir when that is null.
        cache = SimpleCache(
            context.externalCacheDir ?: context.cacheDir,
            LeastRecentlyUsedCacheEvictor(cacheSize),
            ExoDatabaseProvider(context)
        )
        playerConfig = ExoPlayer.Builder(context)
            .setLoadControl(loadControl)
            .build()
    }

    /**
     * Throws if read before `onCreate` has set the companion's `context`.
     */
    val context: Context
        get() = Companion.context!!

    companion object {
        val log: Log = Log()
        internal var context: Context? = null

        lateinit var prefHelper: PreferenceHelper

        val instance: App by lazy { Holder.INSTANCE }
    }

    private object Holder {
        val INSTANCE = App()
    }
}
