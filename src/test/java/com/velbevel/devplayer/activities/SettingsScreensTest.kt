package com.velbevel.devplayer.activities

import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import app.query.PrefsHolder
import com.velbevel.super4k.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsScreensTest {

    @Test
    fun aSettingSurvivesReopening() {
        val first = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        val counts = first.findViewById<CheckBox>(R.id.checkboxHideCounts)
        assertFalse(counts.isChecked)
        counts.performClick()
        assertTrue(PrefsHolder.prefs!!.getBoolean("hideItemCounts", false))

        val again = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        assertTrue(again.findViewById<CheckBox>(R.id.checkboxHideCounts).isChecked)
    }

    @Test
    fun anEpgUrlThatIsNotHttpIsRefused() {
        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.editTextEpgUrl).setText("ftp://example/epg.xml")
        activity.findViewById<Button>(R.id.buttonSaveEPG).performClick()
        assertEquals("", PrefsHolder.prefs!!.getString("epg_url", ""))

        activity.findViewById<EditText>(R.id.editTextEpgUrl).setText("http://example/epg.xml")
        activity.findViewById<Button>(R.id.buttonSaveEPG).performClick()
        assertEquals("http://example/epg.xml", PrefsHolder.prefs!!.getString("epg_url", ""))
    }
}
