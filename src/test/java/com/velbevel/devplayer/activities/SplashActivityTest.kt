/*
 * Starts the app's launcher activity under Robolectric and checks the splash screen's texts, then
 * advances the main looper two seconds and checks that WelcomeActivity is started next.
 */
package com.velbevel.devplayer.activities

import android.content.Intent
import android.view.View
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import app.prefs.MyPreferences
import app.query.AppPreferences
import app.query.PrefsHolder
import com.velbevel.super4k.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    @Test
    fun launcherShowsSplashThenHandsOnToWelcome() {
        val app = RuntimeEnvironment.getApplication()
        assertEquals(AppActivity::class.java, app.javaClass)
                assertNotNull(PrefsHolder.prefs)
                assertNotNull(AppPreferences.prefs)
                assertNotNull(MyPreferences.prefs)

        // The launch intent is read from the manifest as a launcher would send it; the !! fails
        // the test when no launcher activity is declared.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        val company = activity.findViewById<TextView>(R.id.companyName)
        assertEquals(View.VISIBLE, company.visibility)
        assertEquals(activity.getString(R.string.velbevel), company.text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.textDevBy).visibility)

        // Runs work posted up to two seconds ahead; if the splash waits longer,
        // nextStartedActivity is null and the test fails on the next line.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS)
        val next: Intent = shadowOf(activity).nextStartedActivity
        assertEquals("com.velbevel.devplayer.activities.WelcomeActivity", next.component!!.className)
    }
}
