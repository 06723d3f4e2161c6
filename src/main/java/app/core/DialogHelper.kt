/*
 * Builds and shows the app's modal dialogs: category and EPG lists, and confirmation, exit,
 * logout, parental password, permission, recording, refresh, rename and sort prompts. Most methods
 * follow the same steps. They create a title-less Dialog with a bottom-to-top window animation,
 * set a layout, and wire each button to a small listener object that is given the dialog so it can
 * close it. They then attach a focus-change listener to the buttons, set the window background and
 * show the dialog. Choices go back to the caller through the callback objects passed in. Each show
 * method catches and prints any exception, so a missing view or a failed show leaves no dialog on
 * screen.
 */
package app.core

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import app.listeners.DialogDismissListener
import app.query.PrefsHolder
import app.query.StreamQueries
import app.ui.adapters.CategoryAdapter
import app.ui.adapters.EpgDialogAdapter
import app.ui.adapters.FavouriteSortClickListener
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.EpgListing
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.super4k.R
import app.callbacks.ActionCallback
import app.callbacks.ClearCallback

/**
 * Holds no state of its own. Each show call builds a new Dialog, so calling one twice stacks two
 * separate dialogs.
 */
object DialogHelper {

    // ── Create base styled dialog ──────────────────────────────────────────

    fun createDialog(context: Context, layoutId: Int): Dialog {
        // This is the shared base for the category, parental password, permission and rename
        // dialogs. The no-title feature is requested before setContentView because Android rejects
        // window features once content has been added. The window gets a translucent status bar
        // and a transparent background, so the layout's own background shows through. Callers may
        // replace that background afterwards.
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(layoutId)
        dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.attributes?.windowAnimations = R.style.DialogAnimationBottomToTop
        return dialog
    }

    // ── Package name check ─────────────────────────────────────────────────

    // Compares the encoded package name with the stored value; errors count as valid
    fun isValid(): Boolean {
        return try {
            // The package name, with its dots removed, is encoded and compared with the stored
            // "app_sorting" preference. When PrefsHolder.prefs is null or the key is absent, the
            // built-in default string is compared instead.
            val key = AppUtils.encodeName("com.velbevel.super4k".replace(".", ""))
            key == (PrefsHolder.prefs?.getString("app_sorting", "3151345223154518192116518411")
                ?: "3151345223154518192116518411")
        } catch (e: Exception) {
            e.printStackTrace()
            true
        }
    }

    // ── Focus effect helper ────────────────────────────────────────────────

    fun applyFocusEffect(button: Button, context: Context) {
        // Replaces any focus listener already on the button. The other dialogs assign
        // ButtonFocusListener through the onFocusChangeListener property, which has the same
        // effect.
        button.setOnFocusChangeListener(ButtonFocusListener(button, context))
    }

    // ── Dialogs ────────────────────────────────────────────────────────────

    @JvmStatic
    fun showCategoryDialog(originalActivity: Activity, list: ArrayList<CategoryModel>, selectedCatModel: CategoryModel?,
                           categoryClickListener: CategoryAdapter.CategoryClickListener)
    {
        // Shows the categories full-screen over colorOverlay, and passes the current selection to
        // the adapter so it can mark it. When a category is tapped, the caller's listener runs
        // first and the dialog is dismissed after it.
        try {
            val dialog = createDialog(originalActivity, R.layout.show_category_dialog)
            val ivCancel: ImageView = dialog.findViewById(R.id.ivCancel)
            // The RecyclerView is read as nullable. If the layout lacks it, no adapter is set but
            // the dialog is still shown.
            val recyclerView: RecyclerView? = dialog.findViewById(R.id.recyclerView)
            recyclerView?.layoutManager = LinearLayoutManager(originalActivity, OrientationHelper.VERTICAL, false)

            recyclerView?.run {
                adapter = CategoryAdapter(list, originalActivity, selectedCatModel, this, null, object : CategoryAdapter.CategoryClickListener {
                    override fun onCategoryClick(categoryModel: CategoryModel) {
                        categoryClickListener.onCategoryClick(categoryModel)
                        dialog.dismiss()
                    }
                })
            }
            ivCancel.setOnClickListener(DialogDismissListener(dialog, 10))
            // The full-screen size and the overlay colour replace the transparent background that
            // createDialog set.
            dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            dialog.window?.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(originalActivity, R.color.colorOverlay)))
            // Showing a dialog for a finishing Activity can fail with a window token error, so in
            // that case nothing is shown.
            if (!originalActivity.isFinishing) {
                dialog.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A Yes/No prompt that reports through the caller's ClearCallback. The title and message
     * replace the layout text only when they are non-empty, so null or "" keeps the layout's own
     * text. Both buttons use a CallbackDialogClickListener with the same callback and dialog and
     * are told apart only by the integer given to each. Touching outside does not close the
     * dialog. setCancelable is left unchanged, so the back key still can close it.
     */
    @JvmStatic
    fun showConfirmationDialog(context: Context, title: String?, message: String?, confirmationCallback: ClearCallback) {
        try {
            val confirmationDialog = Dialog(context).apply {
                window?.attributes?.windowAnimations = R.style.DialogAnimationBottomToTop
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                setContentView(R.layout.confirmation_dialog)
                setCanceledOnTouchOutside(false)
            }
            val dailogWindow: Window? = confirmationDialog.window
            // All wiring and the show call sit inside this check, so a null window means no dialog
            // appears.
            if (dailogWindow != null) {
                val tvMessage: TextView? = confirmationDialog.findViewById(R.id.tv_description)
                val tvTitle: TextView? = confirmationDialog.findViewById(R.id.tv_title)
                if (!title.isNullOrEmpty()) {
                    tvTitle?.text = title
                }

                if (!message.isNullOrEmpty()) {
                    tvMessage?.text = message
                }

                val btnYes: Button = confirmationDialog.findViewById(R.id.btn_yes)
                val btnNo: Button = confirmationDialog.findViewById(R.id.btn_no)
                btnYes.setOnClickListener(CallbackDialogClickListener(confirmationCallback, confirmationDialog, 2))
                btnNo.setOnClickListener(CallbackDialogClickListener(confirmationCallback, confirmationDialog, 3))
                btnYes.onFocusChangeListener = ButtonFocusListener(btnYes, context)
                btnNo.onFocusChangeListener = ButtonFocusListener(btnNo, context)
                dailogWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                confirmationDialog.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reuses the category dialog layout to list EPG entries through EpgDialogAdapter, stretched
     * full-screen over colorOverlay. Only a Context is taken here, so there is no isFinishing
     * check before show.
     */
    fun showEpgDialog(context: Context, epgList: List<EpgListing>) {
        try {
            val epgDialog = Dialog(context).apply {
                window?.attributes?.windowAnimations = R.style.DialogAnimationBottomToTop
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                setContentView(R.layout.show_category_dialog)
            }

            val dailogWindow : Window? = epgDialog.window
            if (dailogWindow != null){
                val recyclerView: RecyclerView? = epgDialog.findViewById(R.id.recyclerView)
                recyclerView?.layoutManager = LinearLayoutManager(context, OrientationHelper.VERTICAL, false)
                val adapter = EpgDialogAdapter(context, epgList, false)
                recyclerView?.adapter = adapter
                val ivCancel: ImageView = epgDialog.findViewById(R.id.ivCancel)
                ivCancel.setOnClickListener(DialogDismissListener(epgDialog, 1))
                dailogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
                dailogWindow.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(context, R.color.colorOverlay)))
                epgDialog.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Yes goes to a DialogButtonListener built from the dialog and the activity, and No goes to a
     * DialogDismissListener. Both labels come from string resources rather than the layout. On a
     * TV or tablet the window fills the screen over colorOverlay. Otherwise it keeps its default
     * size on a transparent background.
     */
    fun showExitDialog(activity: Activity) {
        try {
            val dialog = Dialog(activity).apply {
                window?.attributes?.windowAnimations = R.style.DialogAnimationBottomToTop
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                setContentView(R.layout.exit_alert)
                setCanceledOnTouchOutside(false)
            }

            val dailogWindow = dialog.window
            if (dailogWindow != null) {

                val btn_positive: Button? = dialog.findViewById(R.id.btn_positive)
                btn_positive?.text = activity.getString(R.string.yes)
                // If the layout has no btn_positive, !! throws here. The exception is caught below
                // and no dialog is shown.
                btn_positive!!.setOnClickListener(DialogButtonListener(dialog, activity))
                val btn_negative: Button? = dialog.findViewById(R.id.btn_negative)
                btn_negative?.text = activity.getString(R.string.no)
                btn_negative!!.setOnClickListener(DialogDismissListener(dialog, 3))
                btn_positive.onFocusChangeListener = ButtonFocusListener(btn_positive, activity)
                btn_negative.onFocusChangeListener = ButtonFocusListener(btn_negative, activity)

                if (AppUtils.isTelevision(activity) || AppUtils.isTablet(activity)) {
                    dailogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
                    dailogWindow.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(activity, R.color.colorOverlay)))
                } else {
                    dailogWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                }

                if (!activity.isFinishing) {
                    dialog.show()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * No only dismisses. Yes hands the context and the dialog to DialogActionClickListener. Unlike
     * the other methods, the background and show call sit outside the null-window check; with ?. a
     * null window just skips the background.
     */
    fun showLogoutDialog(context: Context) {
        try {
            val dialog = Dialog(context).apply {
                window?.attributes?.windowAnimations = R.style.DialogAnimationBottomToTop
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                setContentView(R.layout.logout_alert)
                setCanceledOnTouchOutside(false)
            }

            val dailogWindow = dialog.window
            if (dailogWindow != null) {
                val btn_yes : Button = dialog.findViewById(R.id.btn_yes)
                val btn_no : Button = dialog.findViewById(R.id.btn_no)
                btn_yes.onFocusChangeListener = ButtonFocusListener(btn_yes, context)
                btn_no.onFocusChangeListener = ButtonFocusListener(btn_no, context)
                btn_no.setOnClickListener(DialogDismissListener(dialog, 11))
                btn_yes.setOnClickListener(DialogActionClickListener(context, dialog, 0))
            }
            dailogWindow?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Works in two modes chosen by whether a password is already stored. With a stored password,
     * only the password field shows, the keyboard action becomes Go and the positive button reads
     * unlock. With none stored, both the password and confirm fields show so a new password can be
     * entered. Back key and outside touch are both disabled, so only the two buttons end the
     * dialog.
     */
    @JvmStatic
    fun showParentalPasswordDialog(context: Context, parentalPassword: String?, callback: ClearCallback) {
        try {
            val dialog = createDialog(context, R.layout.parental_password_dialog)
            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(false)


            val btn_positive : Button = dialog.findViewById(R.id.btn_positive)
            val btn_negative : Button = dialog.findViewById(R.id.btn_negative)
            val et_confirm_pass : EditText? = dialog.findViewById(R.id.etConfirmPass)
            val et_pwd : EditText? = dialog.findViewById(R.id.etPwd)

            // condition is true when no password is set, for null or "". PasswordConfirmListener
            // gets this flag, both fields, and the stored password with null turned into "". For
            // example, a null parentalPassword gives condition true and "" is passed on.
            val condition = parentalPassword.isNullOrEmpty()
            if (!condition) {
                et_confirm_pass?.visibility = View.GONE
                et_pwd?.visibility = View.VISIBLE
                et_pwd?.hint = context.getString(R.string.password)
                et_pwd!!.imeOptions = EditorInfo.IME_ACTION_GO
                btn_positive.text = context.getString(R.string.unlock)
            } else {
                et_confirm_pass?.visibility = View.VISIBLE
                et_pwd?.visibility = View.VISIBLE
            }

            btn_positive.setOnClickListener(PasswordConfirmListener(et_pwd, condition, et_confirm_pass, context, callback, dialog, parentalPassword ?: ""))
            // Negative goes straight to the caller's callback through CallbackDialogClickListener
            // rather than a plain dismiss listener.
            btn_negative.setOnClickListener(CallbackDialogClickListener(callback, dialog, 4))
            applyFocusEffect(btn_positive, context)
            applyFocusEffect(btn_negative, context)
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reuses the confirmation layout with a fixed permission title and message, and relabels the
     * yes button to OK. Yes builds DialogButtonListener from the activity, the dialog and 1, which
     * is a different argument list from the exit dialog's. No only dismisses.
     */
    fun showPermissionDialog(mContext: Activity) {
        try {
            val confirmationDialog = createDialog(mContext, R.layout.confirmation_dialog)
            confirmationDialog.setCanceledOnTouchOutside(false)
            val message : TextView? = confirmationDialog.findViewById(R.id.tv_description)
            val tvTitle: TextView? = confirmationDialog.findViewById(R.id.tv_title)

            tvTitle?.text = mContext.getString(R.string.permission)
            message?.text = mContext.getString(R.string.permission_required)

            val btnYes : Button = confirmationDialog.findViewById(R.id.btn_yes)
            btnYes.text = mContext.getString(R.string.ok)
            btnYes.setOnClickListener(DialogButtonListener(mContext, confirmationDialog, 1))

            val btnNo : Button = confirmationDialog.findViewById(R.id.btn_no)
            btnNo.setOnClickListener(DialogDismissListener(confirmationDialog, 6))
            btnYes.onFocusChangeListener = ButtonFocusListener(btnYes, mContext)
            btnNo.onFocusChangeListener = ButtonFocusListener(btnNo, mContext)

            if (!mContext.isFinishing) {
                confirmationDialog.show()
            }
        }
        catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * Collects a file name and a duration for recording the given stream. InputDialogClickListener
     * receives both fields, the model and the dialog, and reads them when Start is pressed. The
     * views are typed non-null, so a layout missing any of them throws before show, and the
     * exception is caught below.
     */
    fun showRecordingDialog(context: Context, model: StreamDataModel) {
        try {
            val dialog = Dialog(context).apply {
                window?.attributes?.windowAnimations = R.style.DialogAnimationBottomToTop
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                setContentView(R.layout.recording_confirmaton_dialog)
            }

            val btn_positive : Button = dialog.findViewById(R.id.btn_positive)

            val btn_negative : Button = dialog.findViewById(R.id.btn_negative)
            val et_duration : EditText = dialog.findViewById(R.id.et_duration)
            val et_file : EditText = dialog.findViewById(R.id.et_file_name)
            btn_positive.text = context.getString(R.string.start)
            btn_positive.setOnClickListener(InputDialogClickListener(et_file, et_duration, context, model, dialog))
            btn_negative.setOnClickListener(DialogDismissListener(dialog, 5))
            btn_positive.onFocusChangeListener = ButtonFocusListener(btn_positive, context)
            btn_negative.onFocusChangeListener = ButtonFocusListener(btn_negative, context)
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Asks whether to reload one content type. A null context shows nothing and no callback is
     * ever called. Yes and No both report through the same ClearCallback and differ only by the
     * integers 0 and 1.
     */
    @JvmStatic
    fun showRefreshDialog(context: Context?, type: String, confirmationCallback: ClearCallback)  {
        if (context!=null) {
            try {
                val dialog =  Dialog(context).apply {
                    window?.attributes?.windowAnimations = R.style.DialogAnimationBottomToTop
                    requestWindowFeature(Window.FEATURE_NO_TITLE)
                    setContentView(R.layout.refresh_data_alert)
                    setCanceledOnTouchOutside(false)
                }
                val dialogWindow = dialog.window
                if (dialogWindow != null) {
                    val btnYes: Button = dialog.findViewById(R.id.btn_yes)
                    val message: TextView? = dialog.findViewById(R.id.tv_description)
                    btnYes.setOnClickListener(CallbackDialogClickListener(confirmationCallback, dialog, 0))
                    val btnNo: Button = dialog.findViewById(R.id.btn_no)
                    btnNo.setOnClickListener(CallbackDialogClickListener(confirmationCallback, dialog, 1))
                    // Each plain type and its "_category" form share one message, so "live" and
                    // "live_category" show the same text. Any other value, such as "radio", gets
                    // the generic refresh message.
                    message?.text = when(type) {
                        "live" -> context.getString(R.string.do_you_want_to_refresh_live)
                        "movie" -> context.getString(R.string.do_you_want_refresh_movies)
                        "series" -> context.getString(R.string.do_you_want_to_refresh_series)
                        "live_category" -> context.getString(R.string.do_you_want_to_refresh_live)
                        "movie_category" -> context.getString(R.string.do_you_want_refresh_movies)
                        "series_category" -> context.getString(R.string.do_you_want_to_refresh_series)
                        else -> context.getString(R.string.do_you_want_to_refresh)
                    }
                    btnYes.onFocusChangeListener = ButtonFocusListener(btnYes, context)
                    btnNo.onFocusChangeListener = ButtonFocusListener(btnNo, context)
                    dialogWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    dialog.show()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Prefills the field with the category name, treating a null name as empty. The text, the
     * activity, the model, the callback and the dialog go to InputDialogClickListener, which is a
     * different constructor from the recording dialog's.
     */
    fun showRenameDialog(context: Activity, categoryModel: CategoryModel, actionCallback: ActionCallback) {
        try {
            val dialog = createDialog(context, R.layout.rename_playlist_layout)
            dialog.setCanceledOnTouchOutside(false)
            val text: String = categoryModel.categoryName ?: ""
            val et_rename : EditText? = dialog.findViewById(R.id.et_rename_playlist)
            et_rename?.setText(text)
            // For names longer than two characters, the cursor is placed before the last
            // character; for example, "Sports" (length 6) puts it at index 5. Shorter names get no
            // setSelection call. The inner try lets a failed setSelection still leave the dialog
            // to be shown.
            if (text.length > 2) {
                try {
                    et_rename!!.setSelection(text.length - 1)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            val btn_positive: Button? = dialog.findViewById(R.id.btn_positive)
            btn_positive?.text = context.getString(R.string.rename)
            btn_positive!!.setOnClickListener(InputDialogClickListener(et_rename, context, categoryModel, actionCallback, dialog))
            val btn_negative: Button? = dialog.findViewById(R.id.btn_negative)
            btn_negative?.text = context.getString(R.string.cancel)
            btn_negative!!.setOnClickListener(DialogDismissListener(dialog, 12))
            applyFocusEffect(btn_positive, context)
            applyFocusEffect(btn_negative, context)
            if (!context.isFinishing) {
                dialog.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shows sort options for one list type and checks the option stored for that type. The choice
     * is returned through FavouriteSortClickListener, which receives the radio group, the type,
     * the callback and the dialog, and is fired by Yes.
     */
    @JvmStatic
    fun showSortDialog(context: Context, sort_type: String, actionCallback: ActionCallback) {
        try {
            val dialog = Dialog(context).apply {
                window?.attributes?.windowAnimations = R.style.DialogAnimationBottomToTop
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                setContentView(R.layout.sort_alert_box)
                setCanceledOnTouchOutside(false)
            }

            val dialogWindow = dialog.window
            if (dialogWindow != null) {
                val rg_filter: RadioGroup = dialog.findViewById(R.id.rg_radiogroup)
                val btnYes: Button = dialog.findViewById(R.id.btn_positive)
                val btnNo: Button = dialog.findViewById(R.id.btn_negative)
                val rb_default: RadioButton = dialog.findViewById(R.id.rb_Default)
                val rb_top_added: RadioButton = dialog.findViewById(R.id.rb_top_added)
                val rb_channel_num_asc: RadioButton = dialog.findViewById(R.id.rb_channel_asc)
                val rb_channel_num_desc: RadioButton = dialog.findViewById(R.id.rb_channel_desc)
                val rb_atoz: RadioButton = dialog.findViewById(R.id.rb_atoz)
                val rb_ztoa: RadioButton = dialog.findViewById(R.id.rb_ztoa)
                btnYes.onFocusChangeListener = ButtonFocusListener(btnYes, context)
                btnNo.onFocusChangeListener = ButtonFocusListener(btnNo, context)
                rb_default.onFocusChangeListener = RadioButtonFocusListener(rb_default, 1.09f)
                rb_top_added.onFocusChangeListener = RadioButtonFocusListener(rb_top_added, 1.09f)
                rb_atoz.onFocusChangeListener = RadioButtonFocusListener(rb_atoz, 1.09f)
                rb_ztoa.onFocusChangeListener = RadioButtonFocusListener(rb_ztoa, 1.09f)
                rb_channel_num_asc.onFocusChangeListener = RadioButtonFocusListener(rb_channel_num_asc, 1.09f)
                rb_channel_num_desc.onFocusChangeListener = RadioButtonFocusListener(rb_channel_num_desc, 1.09f)
                // The channel-number options start hidden. Only "live" and "radio" make them
                // visible again below.
                rb_channel_num_asc.visibility = View.GONE
                rb_channel_num_desc.visibility = View.GONE

                // The stored code picks the checked button: "1" top added, "2" A to Z, "3" Z to A,
                // "4" and "5" channel number ascending and descending. Any other value, including
                // none stored, checks Default.
                when (StreamQueries.getSortSetting(sort_type)) {
                    "1" -> rb_top_added.isChecked = true
                    "2" -> rb_atoz.isChecked = true
                    "3" -> rb_ztoa.isChecked = true
                    "4" -> rb_channel_num_asc.isChecked = true
                    "5" -> rb_channel_num_desc.isChecked = true
                    else -> rb_default.isChecked = true
                }

                // "live" and "radio" show top added and both channel-number options. The three
                // category types hide top added. Every other type keeps the channel options hidden
                // and leaves top added as the layout sets it.
                when(sort_type) {
                    "live" -> {
                        rb_top_added.visibility = View.VISIBLE
                        rb_channel_num_asc.visibility = View.VISIBLE
                        rb_channel_num_desc.visibility = View.VISIBLE
                    }

                    "radio" -> {
                        rb_top_added.visibility = View.VISIBLE
                        rb_channel_num_asc.visibility = View.VISIBLE
                        rb_channel_num_desc.visibility = View.VISIBLE
                    }

                    "movie_category" -> {
                        rb_top_added.visibility = View.GONE

                    }

                    "live_category" -> {
                        rb_top_added.visibility = View.GONE
                    }

                    "series_category" -> {
                        rb_top_added.visibility = View.GONE
                    }

                    else -> {
                        rb_channel_num_asc.visibility = View.GONE
                        rb_channel_num_desc.visibility = View.GONE
                    }
                }

                // This runs after the type switch, so for "xtream code m3u" logins top added is
                // hidden for every type, including live and radio. Missing prefs count as "xtream
                // code api", which leaves the switch's result as it is.
                val loginType = PrefsHolder.prefs?.getString("login_type", "xtream code api") ?: "xtream code api"
                if (loginType == "xtream code m3u") {
                    rb_top_added.visibility = View.GONE
                }

                btnNo.setOnClickListener(DialogDismissListener(dialog, 7))
                btnYes.setOnClickListener(FavouriteSortClickListener(rg_filter, sort_type, actionCallback, dialog))
                dialogWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialog.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
