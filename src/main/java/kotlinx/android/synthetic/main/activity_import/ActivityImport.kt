/**
 * The Kotlin Android Extensions view properties of layout activity_import, as findViewById lookups
 * (the compiler plugin that made them is not part of this build).
 */
package kotlinx.android.synthetic.main.activity_import

import android.app.Activity
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.velbevel.super4k.R

val Activity.tvImportingStreams: TextView get() = findViewById(R.id.tvImportingStreams)
val Activity.tvEPGStatus: TextView get() = findViewById(R.id.tvEPGStatus)
val Activity.rl_ads: RelativeLayout get() = findViewById(R.id.rl_ads)
val Activity.ll_status_bar: LinearLayout get() = findViewById(R.id.ll_status_bar)
val Activity.ll_EPG: LinearLayout get() = findViewById(R.id.ll_EPG)
