/*
 * The companion inflates fragment_nigol, and the constructor looks up each view once by id.
 * Because the fields have non-null types, a layout lacking one of these ids fails at construction
 * instead of later. Assigning viewModel fills the three fields from its profile and adds a watcher
 * to each field.
 */
package app.databinding

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import com.velbevel.devplayer.viewmodels.LogViewModel
import com.velbevel.super4k.R

/**
 * Holds the views of R.layout.fragment_nigol. Setting the view model shows its profile's name, p1
 * and p2 in the fields and writes each edit back to the profile.
 */
class LoginBinding private constructor(val root: View) {
    val etName: EditText = root.findViewById(R.id.et_name)
    val etP1: EditText = root.findViewById(R.id.et_p1)
    val etP2: EditText = root.findViewById(R.id.et_p2)
    val btnPositive: Button = root.findViewById(R.id.btn_positive)
    val btnNegative: Button = root.findViewById(R.id.btn_negative)
    val tvHelp: TextView = root.findViewById(R.id.tvHelp)
    var lifecycleOwner: LifecycleOwner? = null

    var viewModel: LogViewModel? = null
        set(value) {
            // The fields are filled before the watchers are added, so these setText calls do not
            // write back into the profile; a null assignment leaves fields and watchers as they
            // were.
            field = value
            if (value == null) return
            val profile = value.profileModel
            etName.setText(profile.name)
            etP1.setText(profile.p1)
            etP2.setText(profile.p2)
            // The lambda reads value.profileModel at each edit, so a profile later swapped into
            // the same view model receives the edits.
            etName.addTextChangedListener(FieldWatcher { value.profileModel.name = it })
            etP1.addTextChangedListener(FieldWatcher { value.profileModel.p1 = it })
            etP2.addTextChangedListener(FieldWatcher { value.profileModel.p2 = it })
        }

    private class FieldWatcher(private val write: (String) -> Unit) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            // A null Editable writes the empty string.
            write(s?.toString() ?: "")
        }
    }

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): LoginBinding =
            LoginBinding(inflater.inflate(R.layout.fragment_nigol, parent, attachToParent))
    }
}
