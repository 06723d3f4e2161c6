/**
 * The Kotlin Android Extensions view properties of layout activity_nigol, as findViewById lookups
 * (the compiler plugin that made them is not part of this build).
 */
package kotlinx.android.synthetic.main.activity_nigol

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import com.velbevel.super4k.R

/**
 * Each getter repeats findViewById on every read and casts to its declared type. It therefore
 * throws when the current layout has no view with that id, or has one of another class.
 */
val Activity.et_name: EditText get() = findViewById(R.id.et_name)
val Activity.et_p1: EditText get() = findViewById(R.id.et_p1)
val Activity.et_p2: EditText get() = findViewById(R.id.et_p2)
val Activity.et_p3: EditText get() = findViewById(R.id.et_p3)
val Activity.text_url: TextView get() = findViewById(R.id.text_url)
val Activity.textinputlayout_url: TextInputLayout get() = findViewById(R.id.textinputlayout_url)
/**
 * The property name matches the id textinputlayour_username character for character. R field names
 * must match exactly, so renaming one means renaming the other.
 */
val Activity.textinputlayour_username: TextInputLayout get() = findViewById(R.id.textinputlayour_username)
val Activity.rlPassword: RelativeLayout get() = findViewById(R.id.rlPassword)
val Activity.ic_eyes: ImageView get() = findViewById(R.id.ic_eyes)
val Activity.btn_positive: Button get() = findViewById(R.id.btn_positive)
val Activity.btn_negative: Button get() = findViewById(R.id.btn_negative)
val Activity.buttonVpn: Button get() = findViewById(R.id.buttonVpn)
