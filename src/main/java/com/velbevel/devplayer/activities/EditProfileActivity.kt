/*
 * Lets the user edit a saved profile that arrives as the "model" parcelable extra, then writes the
 * changes back to the multi_users table. onCreate fills the text fields from that profile, hides
 * the URL field, and hides the credential fields for one profile type. When DialogHelper.isValid()
 * allows it, the save button checks that name, p1 and p2 are not blank, copies the field text into
 * the profile, updates the row whose userid matches, and finishes with RESULT_OK. The cancel
 * button just goes back, and onPause reapplies the locale unless the stored language is English.
 */
package com.velbevel.devplayer.activities

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import app.core.AppUtils
import app.core.ButtonFocusListener
import app.core.DialogHelper
import app.core.LocaleUtils
import app.core.ThemeHelper
import app.listeners.ClickHandler
import app.query.MultiUserDatabase
import app.query.PrefsHolder
import com.velbevel.devplayer.models.MultiUserDBModel
import com.velbevel.super4k.R
import kotlinx.android.synthetic.main.activity_nigol.*

class EditProfileActivity : AppCompatActivity(), View.OnClickListener {

    // Set from the intent in onCreate; onClick changes this object in place before writing its
    // fields to the database.
    var profile: MultiUserDBModel? = null
    // Created in onCreate; onClick creates a new one if it is still null.
    var dbHelper: MultiUserDatabase? = null
    var changed = false
    // Flipped by the ic_eyes click (ClickHandler kind 2): true shows the password in et_p2.
    @JvmField var passwordVisible = false


    companion object {
        val defaultValue = 0
    }

    // The "required" error text is set only when shake is true, but any non-null field always
    // shakes and takes focus.
    fun showFieldError(editText: EditText?, shake: Boolean) {
        if (shake) {
            editText?.error = getString(R.string.required)
        }
        if (editText != null) {
            val shake1 = AnimationUtils.loadAnimation(
                this,
                R.anim.shake
            )
            editText.startAnimation(shake1)
        }
        editText?.requestFocus()
        editText?.requestFocusFromTouch()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_negative -> {
                onBackPressed()
            }
            // When DialogHelper.isValid() returns false, the save click does nothing at all.
            R.id.btn_positive -> if (DialogHelper.isValid()) {
                // A missing view gives the four-letter text "null", which is not blank and so
                // passes the checks below.
                val p1 = et_p1?.text?.toString() ?: "null"
                val p2 = et_p2?.text?.toString() ?: "null"
                val name = et_name?.text?.toString() ?: "null"
                val purl = et_p3?.text?.toString() ?: "null"
                // Trimming drops spaces and control characters, so a field holding only spaces
                // counts as empty.
                var nerror = false
                // Only the first empty field is reported
                if (name.trim { it <= ' ' }.isEmpty()) {
                    nerror = true
                    showFieldError(et_name, true)
                } else if (p1.trim { it <= ' ' }.isEmpty()) {
                    nerror = true
                    showFieldError(et_p1, true)
                } else if (p2.trim { it <= ' ' }.isEmpty()) {
                    nerror = true
                    showFieldError(et_p2, true)
                }
                if (!nerror) {
                    profile?.p1 = p1
                    profile?.p2 = p2
                    profile?.name = name
                    // et_p3 is hidden but still holds the URL loaded in onCreate, so that value is
                    // written back unchanged.
                    profile?.p3 = purl
                    if (dbHelper == null)
                        dbHelper = MultiUserDatabase(this)
                    // With no profile, this returns without setting a result, and the activity
                    // stays open.
                    val ext = profile ?: return
                    val helper = dbHelper
                    if (helper != null) {
                        try {
                            // The writable handle is stored on the helper so that the finally
                            // block can close the same connection.
                            helper.database = helper.writableDatabase
                            val values = ContentValues()
                            values.put("username", ext.p1)
                            values.put("password", ext.p2)
                            values.put("url", ext.p3)
                            values.put("name", ext.name)
                            // Column names map from the model as username←p1, password←p2, url←p3
                            // and name←name; only rows whose userid equals the profile's are
                            // changed.
                            helper.database?.update(
                                "multi_users",
                                values,
                                "userid=?",
                                arrayOf(ext.userid.toString())
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Log.e("MultiUserDatabase", "updateProfile()->$e")
                        } finally {
                            helper.database?.close()
                        }
                    }
                    // The result intent carries no data, so the caller gets only the OK code.
                    setResult(Activity.RESULT_OK, Intent())
                    finish()
                }
            }

        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The orientation is read from the activity's current resources rather than from
        // newConfig.
        val orientation = resources.configuration.orientation
        AppUtils.applyOrientation(orientation, this)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeHelper.applyTheme(this)
        setContentView(R.layout.activity_nigol)

        dbHelper = MultiUserDatabase(this)
        btn_negative?.text = getString(R.string.cancel)
        btn_positive?.text = getString(R.string.save)
        buttonVpn?.visibility = View.GONE
        btn_negative?.setOnClickListener(this)
        btn_positive?.setOnClickListener(this)
        dbHelper = MultiUserDatabase(this)
        ArrayList<Any>()
        btn_positive?.setOnFocusChangeListener(
            ButtonFocusListener(
                btn_positive,
                this
            )
        )
        btn_negative?.setOnFocusChangeListener(
            ButtonFocusListener(
                btn_negative,
                this
            )
        )
        et_name?.requestFocus()
        et_name?.isFocusableInTouchMode = true
        // The URL input, its label and its layout are all hidden, so the user can edit only the
        // name and credentials.
        et_p3?.visibility = View.GONE
        text_url?.visibility = View.GONE
        textinputlayout_url?.visibility = View.GONE
        ic_eyes.setOnClickListener(ClickHandler(this))
        // If setting the bar colours throws, the error is printed and setup continues.
        try {
            window?.navigationBarColor = AppUtils.primaryColor(this)
            window?.statusBarColor = AppUtils.primaryColor(this)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        profile = intent?.getParcelableExtra("model")
        // For this profile type the credential inputs are hidden, but they keep their loaded text,
        // which the save path still checks and writes.
        if (profile?.type == "xtream code m3u") {
            et_p1?.visibility = View.GONE
            et_p2?.visibility = View.GONE
            textinputlayour_username?.visibility = View.GONE
            rlPassword?.visibility = View.GONE
        }
        if (profile != null) {
            et_name?.setText(profile?.name ?: "")
            et_p1?.setText(profile?.p1 ?: "")
            et_p2?.setText(profile?.p2 ?: "")
            et_p3?.setText(profile?.p3 ?: "")
        } else {
            // Without a profile there is nothing to edit, so the activity closes.
            onBackPressed()
            finish()
        }
    }

    override fun onPause() {
        super.onPause()
        // If no language is stored, the default is "ar"; the locale is reapplied for any value
        // other than "en", ignoring case.
        val select_language = PrefsHolder.prefs?.getString("language", "ar") ?: "ar"
        if (!select_language.equals("en", ignoreCase = true)) {
            LocaleUtils.applyLanguage(this)
        }
    }
}
