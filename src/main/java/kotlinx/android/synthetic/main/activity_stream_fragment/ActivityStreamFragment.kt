/**
 * The Kotlin Android Extensions view properties of layout activity_stream_fragment, as
 * findViewById lookups (the compiler plugin that made them is not part of this build).
 */
package kotlinx.android.synthetic.main.activity_stream_fragment

import android.app.Activity
import android.widget.EditText
import com.velbevel.super4k.R

val Activity.et_name: EditText get() = findViewById(R.id.et_name)
