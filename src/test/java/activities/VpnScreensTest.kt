/*
 * Drives the VPN screens through four cases: connecting with a profile URL and a login, failing
 * with a wrong password, importing a zip of certificates, and connecting with a saved .ovpn file.
 * One IptvStandIn server serves the profile files for the whole class. base holds its URL without
 * the trailing slash, so paths are appended with exactly one. Storage permissions are granted
 * before each test and OpenVPNThread.stop() runs after each, so a connection from one test does
 * not carry into the next. waitUntil polls with a 15 s limit while idling the main looper, because
 * connection states must reach the screens' main thread.
 */
package activities

import android.Manifest
import android.content.Context
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velbevel.devplayer.vpn.activties.AddedVpnCertificateActivity
import com.velbevel.devplayer.vpn.activties.ConnectVpnActivity
import com.velbevel.devplayer.vpn.activties.ImportVpnActivity
import com.velbevel.devplayer.vpn.activties.VPNConnectActivity
import com.velbevel.devplayer.vpn.activties.VpnLoginActivity
import com.velbevel.super4k.R
import de.blinkt.openvpn.core.OpenVPNThread
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import testsupport.IptvStandIn
import java.io.File
import testsupport.tap

@RunWith(RobolectricTestRunner::class)
class VpnScreensTest {
    companion object {
        lateinit var server: IptvStandIn
        lateinit var base: String

        @BeforeClass @JvmStatic
        fun startServer() {
            server = IptvStandIn()
            // For example, a baseUrl ending in / gives a base ending in the port, and
            // "$base/certs/..." then has a single slash.
            base = server.baseUrl.removeSuffix("/")
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.close()
    }

    @Before
    fun grantStorage() = shadowOf(RuntimeEnvironment.getApplication())
        .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    @After
    fun disconnect() = OpenVPNThread.stop()

    /**
     * what describes the state for the failure message and gives null by default. Each pass
     * checks, then idles the main looper and sleeps 20 ms, failing once 15,000 ms pass without
     * check() holding.
     */
    private fun waitUntil(what: () -> Any? = { null }, check: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!check()) {
            assertTrue("timed out: " + what(), System.currentTimeMillis() < end)
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }

    /**
     * Fills the connect screen with the test-tcp profile from the server, picks the radio_yes
     * option, types test and the given password, and taps connect. The caller waits for the
     * outcome.
     */
    private fun connectWith(password: String): VPNConnectActivity {
        val activity = Robolectric.buildActivity(VPNConnectActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.editTextUrl).setText("$base/certs/test-tcp.ovpn")
        activity.findViewById<RadioButton>(R.id.radio_yes).tap()
        activity.findViewById<EditText>(R.id.editTextUsername).setText("test")
        activity.findViewById<EditText>(R.id.editTextPassword).setText(password)
        activity.findViewById<Button>(R.id.btn_positive).tap()
        return activity
    }

    @Test
    fun userAndPasswordConnectAndAreStored() {
        val activity = connectWith("test123")
        val status = activity.findViewById<TextView>(R.id.tvStatus)
        // The status text is shown in the timeout message.
        waitUntil({ status.text }) { status.text.toString() == "Status : CONNECTED" }
        assertEquals("Disconnect", activity.findViewById<Button>(R.id.btn_positive).text.toString())
        val prefs = activity.getSharedPreferences("vpn_sharedpref", Context.MODE_PRIVATE)
        assertEquals("$base/certs/test-tcp.ovpn", prefs.getString("path", null))
        assertEquals("test", prefs.getString("username", null))
        assertEquals("test123", prefs.getString("password", null))
        assertEquals(2, prefs.getInt("login_type", 0))
    }

    @Test
    fun wrongPasswordShowsAuthFailure() {
        val activity = connectWith("wrong")
        val status = activity.findViewById<TextView>(R.id.tvStatus)
        // A wrong password ends in AUTH_FAILED, a toast, and the button back on Connect.
        waitUntil({ status.text }) { status.text.toString() == "Status : AUTH_FAILED" }
        assertEquals("Wrong Username or Password!", ShadowToast.getTextOfLatestToast())
        assertEquals("Connect", activity.findViewById<Button>(R.id.btn_positive).text.toString())
    }

    @Test
    fun certificateZipIsImportedAndItsProfilesListed() {
        val import = Robolectric.buildActivity(ImportVpnActivity::class.java).setup().get()
        assertTrue(import.findViewById<EditText>(R.id.editTextUrl).text.startsWith("https://"))
        import.findViewById<EditText>(R.id.editTextUrl).setText("$base/certs/Certificates.zip")
        import.findViewById<Button>(R.id.btn_positive).tap()
        // The zip is fetched asynchronously, and the login screen opens only after it has been
        // handled.
        waitUntil { shadowOf(import).peekNextStartedActivity() != null }
        val next: Intent = shadowOf(import).nextStartedActivity
        assertEquals(VpnLoginActivity::class.java.name, next.component!!.className)
        val login = Robolectric.buildActivity(VpnLoginActivity::class.java, next).setup().get()
        val spinner = login.findViewById<Spinner>(R.id.spinner)
        // The spinner gets its adapter once the imported profiles are read.
        waitUntil { spinner.adapter != null }
        // The names are sorted because their order in the spinner is not under test.
        val names = (0 until spinner.adapter.count).map { spinner.adapter.getItem(it) as String }.sorted()
        assertEquals(listOf("test-tcp", "test-udp"), names)
    }

    @Test
    fun savedCertificateConnects() {
        // A minimal profile file in the app's files folder, chosen below by path.
        val ovpn = File(RuntimeEnvironment.getApplication().filesDir, "home.ovpn")
        ovpn.writeText("client\nremote 127.0.0.1 1194\n<ca>\nx\n</ca>\n")
        val import = Robolectric.buildActivity(ImportVpnActivity::class.java).setup().get()
        import.findViewById<RadioButton>(R.id.radio_file).tap()
        import.findViewById<TextView>(R.id.tvPath).text = ovpn.path
        import.findViewById<Button>(R.id.btn_positive).tap()

        // The saved list is a separate screen, so it is built fresh after the import.
        val list = Robolectric.buildActivity(AddedVpnCertificateActivity::class.java).setup().get()
        val recycler = list.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { recycler.adapter != null }
        // One more idle lets the rows lay out before childCount is read.
        ShadowLooper.idleMainLooper()
        val row = (0 until recycler.childCount).map { recycler.getChildAt(it) }
            .single { it.findViewById<TextView>(R.id.tvUsername).text.toString() == "home" }
        row.findViewById<android.view.View>(R.id.iv_next).tap()
        val connect = Robolectric.buildActivity(ConnectVpnActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        // The green circle's resource id is recorded so the status icon can be compared by the
        // resource it was created from.
        val green = shadowOf(connect.getDrawable(R.drawable.ic_circle_green)).createdFromResId
        // The status icon turns green once the connected state reaches the screen's main thread.
        waitUntil({ "green status icon" }) {
            connect.isConnected && shadowOf(connect.findViewById<android.widget.ImageView>(R.id.ivVpnStatus).drawable).createdFromResId == green
        }
    }
}
