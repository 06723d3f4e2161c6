/*
 * Drives the profile list, profile edit and parental-control screens under Robolectric and checks
 * their effects through the stores the screens write to: MultiUserDatabase for profiles,
 * DatabaseHelper2 for favourites and categories, and ParentalPasswordDb for the lock and the
 * password. Each test seeds those stores first, builds the activity with setup() so it is created
 * and resumed, then taps views found by id. It reads the stores or the next started activity back
 * afterwards. Dialog buttons are found through ShadowDialog.getLatestDialog(), so each lookup must
 * come right after the tap that opens that dialog. Only the first test starts an IptvStandIn
 * server; the others store a fixed local address in their profiles.
 */
package activities

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.query.DatabaseHelper2
import app.query.MultiUserDatabase
import app.query.ParentalPasswordDb
import app.query.PrefsHolder
import app.ui.ParentalCategoryFragment
import app.ui.UpdateParentalPasswordFragment
import com.velbevel.devplayer.activities.EditProfileActivity
import com.velbevel.devplayer.activities.EnterActivity
import com.velbevel.devplayer.activities.ImportActivity
import com.velbevel.devplayer.activities.MovieDetailActivity
import com.velbevel.devplayer.activities.MultiUserActivity
import com.velbevel.devplayer.activities.ParentalControlActivity
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.MultiUserDBModel
import com.velbevel.devplayer.models.StreamDataModel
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
import org.robolectric.shadows.ShadowDialog
import testsupport.IptvStandIn
import testsupport.row
import testsupport.tap

/**
 * Runs under the Robolectric runner, so views, dialogs and the main looper are simulated on the
 * JVM.
 */
@RunWith(RobolectricTestRunner::class)
class ProfileScreensTest {

    @Test
    fun aProfileIsListedPickedAndDeleted() {
        // use closes the server when the block ends, even when an assertion inside fails.
        IptvStandIn().use { server ->
            MultiUserDatabase.getInstance().addUser(MultiUserDBModel().apply {
                // The profile carries the server's baseUrl, so picking it below talks to this
                // server.
                name = "Home"; p1 = "test"; p2 = "test123"; p3 = server.baseUrl
            })
            // The profile is added before the activity is built, so the list already holds it when
            // the screen is created.
            val activity = Robolectric.buildActivity(MultiUserActivity::class.java).setup().get()
            val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
            // One row means only the seeded profile is listed.
            assertEquals(1, list.adapter!!.itemCount)
            val row = list.row(0)

            // Picked: the server accepts the saved login and the catalogue import opens.
            row.findViewById<View>(R.id.rlForeground).tap()
            // The result arrives asynchronously, so the test polls with awaitMain.
            // peekNextStartedActivity leaves the intent queued for nextStartedActivity to take on
            // the next line.
            IptvStandIn.awaitMain { shadowOf(activity).peekNextStartedActivity() != null }
            assertEquals(ImportActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

            // Deleted after the confirmation.
            row.findViewById<View>(R.id.delete_icon).tap()
            // This is the confirmation that the delete tap just opened; the profile is removed
            // only through its yes button.
            ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btn_yes).tap()
            // Removal empties both the store and the list, which then shows its empty-state view.
            assertTrue(MultiUserDatabase.getInstance().allUsers.isEmpty())
            assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ll_empty).visibility)
        }
    }

    @Test
    fun addOpensTheLoginAndAnEditOpensPrefilledWithItsSaveBehindTheCheck() {
        // The stored address is never contacted, because this test only checks which screens open
        // and what the edit screen shows.
        MultiUserDatabase.getInstance().addUser(MultiUserDBModel().apply {
            name = "Home"; p1 = "test"; p2 = "test123"; p3 = "http://127.0.0.1:1/"
        })
        val list = Robolectric.buildActivity(MultiUserActivity::class.java).setup().get()
        // Adding one goes to the login screen.
        list.findViewById<View>(R.id.ll_add).tap()
        assertEquals(EnterActivity::class.java.name, shadowOf(list).nextStartedActivity.component!!.className)

        list.findViewById<RecyclerView>(R.id.recyclerView).row(0).findViewById<View>(R.id.ivEdit).tap()
        // Editing is started for a result, so its intent is read from nextStartedActivityForResult
        // rather than nextStartedActivity.
        val intent = shadowOf(list).nextStartedActivityForResult.intent
        assertEquals(EditProfileActivity::class.java.name, intent.component!!.className)

        // The edit screen is built from that same intent, which checks that the intent alone
        // carries the profile's fields.
        val edit = Robolectric.buildActivity(EditProfileActivity::class.java, intent).setup().get()
        assertEquals("Home", edit.findViewById<EditText>(R.id.et_name).text.toString())
        assertEquals("test", edit.findViewById<EditText>(R.id.et_p1).text.toString())
        edit.findViewById<EditText>(R.id.et_name).setText("Office")
        // The rename is typed before the tap, so a save that passed would have stored Office.
        edit.findViewById<Button>(R.id.btn_positive).tap()
        // DialogHelper.isValid() stays failing, so the row keeps its name.
        assertFalse(edit.isFinishing)
        assertEquals("Home", MultiUserDatabase.getInstance().allUsers[0].name)
    }

    @Test
    fun deletingAnotherProfileRemovesItsFavouritesAndKeepsTheActiveOnes() {
        // The two profiles are added in order. The destructuring below and the delete of row 1
        // rely on allUsers and the list returning Home before Office.
        listOf("Home", "Office").forEach { n ->
            MultiUserDatabase.getInstance().addUser(MultiUserDBModel().apply { name = n; p1 = n; p2 = "x"; p3 = "http://127.0.0.1:1/" })
        }
        val (home, office) = MultiUserDatabase.getInstance().allUsers
        val movie = StreamDataModel().apply { streamId = "2001"; name = "Night Chase"; streamType = "movie" }
        // Office, then Home (which stays logged in), hearts the movie on its detail screen.
        for (profile in listOf(office, home)) {
            // Favourites follow the profile id saved under userId. Switching it before each tap
            // files the same movie once for Office and once for Home. commit() writes it before
            // the screen is built.
            PrefsHolder.editor!!.putString("userId", profile.userid).commit()
            // Each detail screen gets the movie through the model extra, and the heart tap stores
            // it as a favourite.
            Robolectric.buildActivity(MovieDetailActivity::class.java, Intent(RuntimeEnvironment.getApplication(), MovieDetailActivity::class.java)
                .putExtra("type", "movie").putExtra("model", movie)).setup().get().findViewById<View>(R.id.ll_heart_favourite).tap()
        }
        val activity = Robolectric.buildActivity(MultiUserActivity::class.java).setup().get()
        // Row 1 is Office, the profile that is not the current one, so its delete must leave
        // Home's favourite alone.
        activity.findViewById<RecyclerView>(R.id.recyclerView).row(1).findViewById<View>(R.id.delete_icon).tap()
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btn_yes).tap()
        // userId still names Home, so this checks that Home's favourite survived.
        assertTrue(DatabaseHelper2.getInstance().exists(movie, "favourite"))
        // After switching userId to Office, the same lookup shows that Office's favourite went
        // with the profile.
        PrefsHolder.editor!!.putString("userId", office.userid).commit()
        assertFalse(DatabaseHelper2.getInstance().exists(movie, "favourite"))
    }

    @Test
    fun theParentalLockTogglesACategoryAndThePasswordChanges() {
        // A movie category must exist before the parental screen loads, so that its movie tab has
        // a row to lock.
        DatabaseHelper2.getInstance().insertCategories(
            arrayListOf(CategoryModel().apply { categoryId = "7"; categoryName = "Kids" }), "movie", false
        )
        val activity = Robolectric.buildActivity(ParentalControlActivity::class.java).setup().get()
        // First visit: a new password, typed twice.
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.etPwd).setText("1234")
        dialog.findViewById<EditText>(R.id.etConfirmPass).setText("1234")
        dialog.findViewById<Button>(R.id.btn_positive).tap()
        // The password is saved as soon as both entries match.
        assertEquals("1234", ParentalPasswordDb.getInstance().getPassword(""))

        // Idling the main looper lets the pager attach its fragments before they are looked up.
        shadowOf(Looper.getMainLooper()).idle()
        // Each category type has its own fragment; only the movie one lists category 7.
        val movies = activity.supportFragmentManager.fragments
            .filterIsInstance<ParentalCategoryFragment>().first { it.categoryType == "movie" }
        val row = movies.requireView().findViewById<RecyclerView>(R.id.recyclerView).row(0)
        // A tap on the row flips its lock, so two taps give locked, then unlocked.
        row.findViewById<View>(R.id.rlOuter).tap()
        assertTrue(ParentalPasswordDb.getInstance().isParentalLocked("7", "movie", false))
        row.findViewById<View>(R.id.rlOuter).tap()
        assertFalse(ParentalPasswordDb.getInstance().isParentalLocked("7", "movie", false))

        // The last tab changes the password: the old one must match, the new one typed twice.
        val pager = activity.findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewPager)
        // The password tab is the last page, and count - 1 selects it however many category tabs
        // come before it.
        pager.currentItem = pager.adapter!!.count - 1
        shadowOf(Looper.getMainLooper()).idle()
        val update = activity.supportFragmentManager.fragments.filterIsInstance<UpdateParentalPasswordFragment>().first().requireView()
        update.findViewById<EditText>(R.id.etOldPassword).setText("1234")
        update.findViewById<EditText>(R.id.etNewPassword).setText("5678")
        update.findViewById<EditText>(R.id.etConfirmPassword).setText("5678")
        // The stored password changes only when the old one matches and both new entries agree.
        update.findViewById<Button>(R.id.btn_positive).tap()
        assertEquals("5678", ParentalPasswordDb.getInstance().getPassword(""))
    }
}
