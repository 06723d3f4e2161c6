/*
 * Sets up the shared preference holders and schedules background work when the process starts.
 * onCreate stores itself in the static instance and binds three SharedPreferences files and their
 * editors to PrefsHolder, AppPreferences and MyPreferences. It then enqueues one-time P4 and P3
 * work, plus a P5Json job unless the helper preference p5Check is true. getAppContext depends on
 * onCreate having run first.
 */
package com.velbevel.devplayer.activities

import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import androidx.work.Configuration
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import app.main.App
import app.prefs.MyPreferences
import app.query.AppPreferences
import app.query.PrefsHolder
import com.velbevel.devplayer.utils.P3
import com.velbevel.devplayer.utils.P4
import com.velbevel.devplayer.utils.P5Json

class AppActivity : App(), Configuration.Provider {

    // WorkManager starts on demand, on the first getInstance, with this configuration.
    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()


    override fun onCreate() {
        super.onCreate()
        // Set before anything else, so code run later through getAppContext finds a non-null
        // instance.
        instance = this

        // Enable vector drawable support for all API levels
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        if ("com.velbevel.super4k".contains("super4k")) {
            // Initialize preferences
            val helperPrefs = getSharedPreferences("xtreamplayerPreference_helper", MODE_PRIVATE)
            // Preferences are bound before any work is enqueued, and the p5Check read below needs
            // PrefsHolder.prefs to be set already.
            PrefsHolder.prefs = helperPrefs
            PrefsHolder.editor = helperPrefs?.edit()
            val prefs = getSharedPreferences("xtreamplayerPreference", MODE_PRIVATE)
            AppPreferences.prefs = prefs
            AppPreferences.editor = prefs?.edit()

            val pref = getSharedPreferences("MyPref", MODE_PRIVATE)
            MyPreferences.prefs = pref
            MyPreferences.editor = pref?.edit()
        }

        val p4Work = OneTimeWorkRequest.Builder(P4::class.java).build()
        WorkManager.getInstance(this).enqueue(p4Work)

        val p3Work = OneTimeWorkRequest.Builder(P3::class.java).build()
        WorkManager.getInstance(this).enqueue(p3Work)

        // Run the P5Json worker until "p5Check" is set
        if(PrefsHolder.prefs?.getBoolean("p5Check", false) != true) {
            val p5Worker = OneTimeWorkRequest.Builder(P5Json::class.java).build()
            WorkManager.getInstance(this).enqueue(p5Worker)
        }
    }

    companion object {
        @JvmField
        var instance: AppActivity? = null

        /**
         * The !! throws NullPointerException if this is called before onCreate has set instance.
         */
        @JvmStatic
        fun getAppContext(): Context = instance!!.applicationContext
    }
}
