/*
 * Tests the welcome buttons and the Xtream login against an IptvStandIn server shared by the
 * class. typeLogin fills in the EnterActivity fields and points the LoginFragment's profile model
 * at the server's base URL. The tests then call tryLogin directly and wait on the main looper for
 * either a started ImportActivity or a toast. Success is checked through the user saved in
 * MultiUserDatabase and the username in AppPreferences. Failure is checked through the toast text,
 * the absence of a started screen and an empty user table.
 */
package activities

import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import app.query.AppPreferences
import app.query.MultiUserDatabase
import app.ui.LoginFragment
import com.velbevel.devplayer.activities.EnterActivity
import com.velbevel.devplayer.activities.ImportActivity
import com.velbevel.devplayer.activities.M3uLoginActivity
import com.velbevel.devplayer.activities.WelcomeActivity
import com.velbevel.super4k.R
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testsupport.IptvStandIn
import testsupport.IptvStandIn.Companion.awaitMain
import testsupport.tap

@RunWith(RobolectricTestRunner::class)
class LoginScreensTest {

    companion object {
        /**
         * Created once in start() and closed once in stop(), so every test talks to the same
         * server.
         */
        lateinit var server: IptvStandIn

        @BeforeClass @JvmStatic
        fun start() { server = IptvStandIn() }

        @AfterClass @JvmStatic
        fun stop() = server.close()
    }

    @Test
    fun welcomeButtonsOpenTheirScreens() {
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        // Each welcome button is paired with the activity it must start.
        mapOf(
            R.id.tv_load_your_playlist_url to M3uLoginActivity::class.java,
            R.id.tv_login_with_xtreamcode_api to EnterActivity::class.java,
            R.id.tv_local_media to com.velbevel.ndplayer.activities.MainActivity::class.java
        ).forEach { (button, screen) ->
            welcome.findViewById<Button>(button).tap()
            // nextStartedActivity consumes the intent, so each check sees only the screen opened
            // by its own tap.
            assertEquals(screen.name, shadowOf(welcome).nextStartedActivity.component!!.className)
        }
    }

    /** The Xtream login screen with its fields typed in; the server list points at the stand-in. */
    private fun typeLogin(name: String, username: String, password: String): Pair<EnterActivity, LoginFragment> {
        val enter = Robolectric.buildActivity(EnterActivity::class.java).setup().get()
        enter.findViewById<EditText>(R.id.et_name).setText(name)
        enter.findViewById<EditText>(R.id.et_p1).setText(username)
        enter.findViewById<EditText>(R.id.et_p2).setText(password)
        // The login form is a LoginFragment in fragmentContainer; the cast throws if another
        // fragment is there.
        val fragment = enter.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as LoginFragment
        // The server address is put into the view model's profile model directly, so the login
        // targets the test server.
        fragment.viewModel2!!.profileModel.p3 = server.baseUrl
        return enter to fragment
    }

    @Test
    fun xtreamLoginSavesTheUserAndGoesToTheImport() {
        val (enter, fragment) = typeLogin("Home", "test", "test123")
        // DialogHelper.isValid() stays failing: the login starts at the call it guards.
        fragment.viewModel2!!.tryLogin(false)
        // peekNextStartedActivity does not consume the intent, which leaves it for the assertion
        // below to read.
        awaitMain { shadowOf(enter).peekNextStartedActivity() != null }

        assertEquals(ImportActivity::class.java.name, shadowOf(enter).nextStartedActivity.component!!.className)
        // The user is matched on both the profile name and the username saved as p1.
        assertTrue(MultiUserDatabase.getInstance().allUsers.any { it.name == "Home" && it.p1 == "test" })
        assertEquals("test", AppPreferences.getUsername())
    }

    @Test
    fun emptyFieldsAndAWrongPasswordAreRefused() {
        val (enter, fragment) = typeLogin("", "test", "wrong")
        // With an empty name, the positive button only sets an error on the name field and no
        // login is attempted.
        enter.findViewById<Button>(R.id.btn_positive).tap()
        assertEquals(enter.getString(R.string.required), enter.findViewById<EditText>(R.id.et_name).error)

        enter.findViewById<EditText>(R.id.et_name).setText("Home")
        // The second attempt has every field filled but the password is wrong, so it reaches the
        // server and is refused there.
        fragment.viewModel2!!.tryLogin(false)
        awaitMain { ShadowToast.shownToastCount() > 0 }

        val message = ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.text).text.toString()
        assertEquals(enter.getString(R.string.validation_un_pw_error), message)
        // A refused login starts no screen and saves no user.
        assertNull(shadowOf(enter).nextStartedActivity)
        assertTrue(MultiUserDatabase.getInstance().allUsers.isEmpty())
    }
}
