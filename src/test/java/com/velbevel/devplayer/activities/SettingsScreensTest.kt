package com.velbevel.devplayer.activities

import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.core.AppUtils
import app.query.MultiUserDatabase
import app.query.PrefsHolder
import com.velbevel.devplayer.models.MultiUserDBModel
import com.velbevel.super4k.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.IptvStandIn
import testsupport.IptvStandIn.Companion.awaitMain
import java.io.File
import java.nio.file.Files
import testsupport.tap

@RunWith(RobolectricTestRunner::class)
class SettingsScreensTest {

    @Test
    fun aSettingSurvivesReopening() {
        val first = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        val counts = first.findViewById<CheckBox>(R.id.checkboxHideCounts)
        // On a fresh install, hideItemCounts is unchecked. One tap stores true.
        assertFalse(counts.isChecked)
        counts.tap()
        assertTrue(PrefsHolder.prefs!!.getBoolean("hideItemCounts", false))

        // A second instance of the activity reads the stored preference, so the checkbox starts
        // out checked.
        val again = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        assertTrue(again.findViewById<CheckBox>(R.id.checkboxHideCounts).isChecked)
    }

    @Test
    fun anEpgUrlThatIsNotHttpIsRefused() {
        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // An ftp address leaves epg_url at "". The same field with an http address is saved as
        // typed.
        activity.findViewById<EditText>(R.id.editTextEpgUrl).setText("ftp://example/epg.xml")
        activity.findViewById<Button>(R.id.buttonSaveEPG).tap()
        assertEquals("", PrefsHolder.prefs!!.getString("epg_url", ""))

        activity.findViewById<EditText>(R.id.editTextEpgUrl).setText("http://example/epg.xml")
        activity.findViewById<Button>(R.id.buttonSaveEPG).tap()
        assertEquals("http://example/epg.xml", PrefsHolder.prefs!!.getString("epg_url", ""))
    }

    @Test
    fun accountInfoIsRefreshedFromTheStandIn() {
        IptvStandIn().use { server ->
            val id = MultiUserDatabase.getInstance().addUser(MultiUserDBModel().apply { name = "Home"; p1 = "test"; p2 = "test123"; p3 = server.baseUrl })
            PrefsHolder.editor!!.putString("userId", id.toString()).apply()
            val activity = Robolectric.buildActivity(AccountInfoActivity::class.java).setup().get()
            // Before the refresh button is pressed, the status shows the n_a string.
            assertEquals(activity.getString(R.string.n_a), activity.findViewById<TextView>(R.id.tv_account_status).text)
            activity.findViewById<Button>(R.id.btn_positive).tap()
            awaitMain { activity.findViewById<TextView>(R.id.tv_account_status).text == "Active" }
            assertEquals("1", activity.findViewById<TextView>(R.id.tv_max_connection).text)
            assertFalse(activity.findViewById<TextView>(R.id.tv_expriy).text == activity.getString(R.string.n_a))
        }
    }

    private fun updateTitle(dataDir: String): CharSequence {
        // update_url names the stand-in on port 8089
        val server = ProcessBuilder(System.getProperty("java.home") + "/bin/java",
            "stubs/iptv-server/IptvServer.java", "8089", dataDir).redirectErrorStream(true).start()
        try {
            server.inputStream.bufferedReader().readLine()
            val activity = Robolectric.buildActivity(AppUpdateActivity::class.java).setup().get()
            // The progress bar is hidden once the check has finished, and only then is the title
            // read.
            awaitMain { activity.findViewById<android.widget.ProgressBar>(R.id.progressBar).visibility == android.view.View.GONE }
            return activity.findViewById<TextView>(R.id.text_title).text
        } finally {
            server.destroy()
            server.waitFor()
        }
    }

    @Test
    fun theUpdateCheckReportsBothCases() {
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.new_update_available), updateTitle("stubs/iptv-server/data"))
        // The same data, with the stand-in's latest version equal to the app's
        val data = Files.createTempDirectory("iptv").toFile()
        File("stubs/iptv-server/data").copyRecursively(data)
        // Only server.txt in the copied data is changed, so the original data directory stays as
        // it was for the first call.
        File(data, "server.txt").apply { writeText(readText().replace("latest_version=1.4", "latest_version=1.3")) }
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.you_are_up_to_date), updateTitle(data.path))
        data.deleteRecursively()
    }

    /**
     * Robolectric returns the next intent that was started and removes it from the queue, so each
     * call reads a different intent.
     */
    private fun opened(activity: android.app.Activity) = shadowOf(activity).nextStartedActivity

    @Test
    fun aboutOtherAppsTermsAndPortOpenTheirPages() {
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        about.findViewById<android.view.View>(R.id.ivTele).tap()
        assertEquals(Uri.parse("https://t.me/example_channel"), opened(about).data)
        // Clicking the "Other App" item starts OtherAppActivity.
        about.onItemClicked("Other App")
        assertEquals(OtherAppActivity::class.java.name, opened(about).component!!.className)

        val other = Robolectric.buildActivity(OtherAppActivity::class.java).setup().get()
        other.findViewById<android.view.View>(R.id.tvInstallDiary).tap()
        val store = opened(other)
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("https://play.google.com/store/apps/details?id=com.example.diary", store.dataString)

        val terms = Robolectric.buildActivity(TermsConditionActivity::class.java).setup().get()
        // The terms page is read from the app's assets and not fetched over the network.
        assertEquals("file:///android_asset/terms_and_conditions.html", shadowOf(terms.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        // Only checks that PortActivity can be set up without throwing.
        Robolectric.buildActivity(PortActivity::class.java).setup()
    }

    @Test
    fun theThemeAndLanguageChoicesAreApplied() {
        Robolectric.buildActivity(ThemeActivity::class.java).setup().get().findViewById<RadioButton>(R.id.radio_theme2).tap()
        val next = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // A new SettingActivity built after the theme choice reports theme2's primary color.
        assertEquals(ContextCompat.getColor(next, R.color.theme2Primary), AppUtils.primaryColor(next))

        PrefsHolder.editor!!.putString("language", "en").apply()
        val language = Robolectric.buildActivity(AppLanguageActivity::class.java).setup().get()
        // The stored language is "en", yet checking the radio button with id 1 switches the
        // activity's locale to "ar".
        language.findViewById<RadioGroup>(R.id.rg_language).check(1)
        assertEquals("ar", language.resources.configuration.locale.language)
    }
}
