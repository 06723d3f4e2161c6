/*
 * Builds the profile screen. It shows a menu of actions whose entries depend on EPG, device and
 * live-TV settings, plus the user's name, account expiry and a clickable iv_next icon, all read
 * from preferences. onViewCreated fills menuItems through addMenuItem, sets the header texts, then
 * hands the list to a ProfileAdapter with a MenuActionHandler. closeDrawer closes the dashboard's
 * start drawer on non-television devices. importEpg either asks for an EPG URL in a dialog or
 * opens the EPG import screen.
 */
package app.ui

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import androidx.core.content.ContextCompat
import app.core.AppUtils
import app.core.ButtonFocusListener
import app.core.DialogHelper
import app.core.EpgUrlSaveClickListener
import app.listeners.ClickHandler
import app.listeners.DialogDismissListener
import app.models.DeleteRequest
import app.query.AppPreferences
import app.query.PrefsHolder
import app.ui.adapters.ProfileAdapter
import com.velbevel.devplayer.activities.DashboardActivity
import com.velbevel.devplayer.activities.ImportEPGActivity
import com.velbevel.super4k.R

class ProfileFragment : Fragment() {

    /**
     * View id lookup cache for the current view; cleared in onDestroyView.
     */
    private var viewCache = mutableMapOf<Int, View?>()

    companion object {
        @JvmField
        var instance: ProfileFragment? = null
    }

    /**
     * Entries shown by the adapter, in insertion order.
     */
    private val menuItems = ArrayList<DeleteRequest>()

    // Looks a view up once and caches it; missing views are not cached
    private fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        // When the fragment has no view, this.view is null and null is returned.
        if (view == null) {
            view = this.view?.findViewById(id) ?: return null
            viewCache[id] = view
        }
        return view
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_profile, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val ctx = context
        // Menu items are built only while attached; without a context the list stays empty.
        if (ctx != null) {
            // Clearing first keeps a recreated view from doubling the entries.
            menuItems.clear()


            // Catch Up appears only when the EPG URL option is not visible.
            if (!AppUtils.Companion.isEpgUrlVisible()) {
                addMenuItem("Catch Up", getString(R.string.catch_up),
                    ContextCompat.getDrawable(ctx, R.drawable.ic_catch_up))
            }

            addMenuItem("radio", getString(R.string.radio),
                ContextCompat.getDrawable(ctx, R.drawable.ic_radio))

            addMenuItem("settings", getString(R.string.settings),
                ContextCompat.getDrawable(ctx, R.drawable.ic_data_flow))

            addMenuItem("Refresh Data", getString(R.string.refresh_movie_data),
                ContextCompat.getDrawable(ctx, R.drawable.ic_refresh))

            addMenuItem("Refresh Epg", getString(R.string.refresh_epg),
                ContextCompat.getDrawable(ctx, R.drawable.ic_refresh))

            addMenuItem("Player Selection", getString(R.string.player_selection),
                ContextCompat.getDrawable(ctx, R.drawable.ic_player_setting))

            addMenuItem("Parental Control", getString(R.string.parental_control),
                ContextCompat.getDrawable(ctx, R.drawable.ic_password))

            // The local media entry is left out on television devices.
            if (!AppUtils.Companion.isTelevision(ctx)) {
                addMenuItem("Android Local", getString(R.string.android_local_media),
                    ContextCompat.getDrawable(ctx, R.drawable.ic_folder_nav))
            }

            // Missing preferences count as not hidden, so Recording appears by default.
            val hideLiveTv = PrefsHolder.prefs?.getBoolean("hideLiveTv", false) ?: false
            if (!hideLiveTv) {
                addMenuItem("Recording", getString(R.string.recording),
                    ContextCompat.getDrawable(ctx, R.drawable.ic_record))
            }

            addMenuItem("Playlist", getString(R.string.playlist),
                ContextCompat.getDrawable(ctx, R.drawable.ic_play_playlist_nav))

            addMenuItem("External Player", getString(R.string.external_player),
                ContextCompat.getDrawable(ctx, R.drawable.ic_play_accent))

            addMenuItem("themes", getString(R.string.app_themes),
                ContextCompat.getDrawable(ctx, R.drawable.ic_theme))

            addMenuItem("language", getString(R.string.app_language),
                ContextCompat.getDrawable(ctx, R.drawable.ic_language))

            addMenuItem("Speed Test", getString(R.string.speed_test),
                ContextCompat.getDrawable(ctx, R.drawable.ic_motor))

            addMenuItem("BackUp", getString(R.string.back_up),
                ContextCompat.getDrawable(ctx, R.drawable.ic_local_backup))

            addMenuItem("Clear Data", getString(R.string.clear_data),
                ContextCompat.getDrawable(ctx, R.drawable.ic_delete_nav))

            addMenuItem("Logout", getString(R.string.logout),
                ContextCompat.getDrawable(ctx, R.drawable.ic_logout_gray))
        }

        // Set profile name
        val tvName = findCachedView(R.id.tvName) as? TextView
        // Missing preferences or a missing name give an empty text.
        tvName?.text = AppPreferences.prefs?.getString("name", "") ?: ""

        // Falls back to the username when the stored name is empty or missing; for example, name
        // "" with username "user1" shows user1.
        val displayName = if (AppPreferences.prefs?.getString("name", "")?.isNotEmpty() == true) {
            AppPreferences.prefs?.getString("name", "") ?: ""
        } else {
            AppPreferences.prefs?.getString("username", "") ?: ""
        }

        // The label is bold white HTML, followed by the plain display name.
        AppUtils.Companion.fromHtml("<font color='#ffffff'><b>${getString(R.string.name)}:</b></font> $displayName").let {
            (findCachedView(R.id.tvUsername) as? TextView)?.text = it
        }

        // The login type defaults to "xtream code api"; only "xtream code m3u" hides the URL row.
        val loginType = PrefsHolder.prefs?.getString("login_type", "xtream code api") ?: "xtream code api"
        if (loginType == "xtream code m3u") {
            findCachedView(R.id.tvURL)?.visibility = View.GONE
        }

        // The text is set even when the row was hidden above.
        AppUtils.Companion.fromHtml("<font color='#ffffff'><b>${getString(R.string.account_expiry_date)}</b></font> ${AppUtils.Companion.getExpiryDate(requireContext())}").let {
            (findCachedView(R.id.tvURL) as? TextView)?.text = it
        }

        // The manage-profile row is always hidden here.
        findCachedView(R.id.tvManageProfile)?.visibility = View.GONE
        (findCachedView(R.id.iv_next) as ImageView).setOnClickListener(ClickHandler(this))

        // For m3u logins iv_next becomes INVISIBLE rather than GONE, so it keeps its layout space;
        // its click listener stays attached.
        val loginTypeCheck = PrefsHolder.prefs?.getString("login_type", "xtream code api") ?: "xtream code api"
        if (loginTypeCheck == "xtream code m3u") {
            findCachedView(R.id.iv_next)?.visibility = View.INVISIBLE
        }

        val currentContext = this.context
        if (currentContext != null) {
            val recyclerView = findCachedView(R.id.recyclerView) as? RecyclerView
            // Phones get a single-column list, while televisions and tablets get a two-column
            // grid.
            recyclerView?.layoutManager = if (!AppUtils.Companion.isTelevision(currentContext) && !AppUtils.Companion.isTablet(currentContext)) {
                LinearLayoutManager(currentContext, RecyclerView.VERTICAL, false)
            } else {
                GridLayoutManager(currentContext, 2)
            }
            // The adapter receives the menuItems list built earlier in this method.
            recyclerView?.adapter = ProfileAdapter(
                currentContext,
                menuItems,
                MenuActionHandler(this)
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clear view cache
        viewCache.clear()
    }

    /**
     * text becomes the entry's name and text1 its displayed title; icon may be null because
     * ContextCompat.getDrawable can return null.
     */
    fun addMenuItem(text: String, text1: String, icon: Drawable?) {
        val model = DeleteRequest()
        model.name = text
        model.title = text1
        model.icon = icon
        menuItems.add(model)
    }

    /**
     * Does nothing when detached, on televisions, in activities other than DashboardActivity, or
     * when the start drawer is already closed.
     */
    fun closeDrawer() {
        val activity = activity ?: return
        if (!AppUtils.Companion.isTelevision(activity)) {
            if (activity is DashboardActivity) {
                // A null result, when the layout has no drawer with this id, is skipped by let.
                val drawer = activity.findViewById<androidx.drawerlayout.widget.DrawerLayout>(R.id.drawer)
                drawer?.let {
                    if (it.isDrawerOpen(android.view.Gravity.START)) {
                        it.closeDrawer(android.view.Gravity.START)
                    }
                }
            }
        }
    }

    fun importEpg() {
        val context = context ?: return
        // A dialog asks for a URL only when the EPG URL option is visible and no URL is saved;
        // every other case opens ImportEPGActivity directly.
        if (AppUtils.Companion.isEpgUrlVisible()) {
            val epgUrl = PrefsHolder.prefs?.getString("epg_url", "") ?: ""
            if (epgUrl.isEmpty()) {
                val mDialog = DialogHelper.createDialog(context, R.layout.dialog_epg_url)
                // Tapping outside the dialog closes it.
                mDialog.setCanceledOnTouchOutside(true)
                // The buttons are wired and the dialog is shown only when it has a window.
                mDialog.window?.let { window ->
                    val btnconfirm = mDialog.findViewById<Button>(R.id.btn_positive)
                    val btnCancel = mDialog.findViewById<Button>(R.id.btn_negative)
                    val et_url = mDialog.findViewById<EditText>(R.id.etUrl)
                    btnCancel.setOnClickListener(DialogDismissListener(mDialog, 8))
                    // Confirm passes the URL field, the dialog and the context to
                    // EpgUrlSaveClickListener.
                    btnconfirm.setOnClickListener(EpgUrlSaveClickListener(et_url, mDialog, false, context))
                    btnconfirm.onFocusChangeListener = ButtonFocusListener(btnconfirm, context)
                    btnCancel.onFocusChangeListener = ButtonFocusListener(btnCancel, context)
                    // A transparent window background lets the dialog layout's own background
                    // show.
                    window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    mDialog.show()
                }
            } else {
                context.startActivity(Intent(context, ImportEPGActivity::class.java))
            }
        } else {
            context.startActivity(Intent(context, ImportEPGActivity::class.java))
        }
    }
}
