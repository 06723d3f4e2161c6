/**
 * The Kotlin Android Extensions view properties of layout activity_other_app, as findViewById lookups
 * (the compiler plugin that made them is not part of this build).
 */
package kotlinx.android.synthetic.main.activity_other_app

import android.app.Activity
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.velbevel.super4k.R

val Activity.ivBack: ImageView get() = findViewById(R.id.ivBack)
val Activity.tv_title: TextView get() = findViewById(R.id.tv_title)
val Activity.rl_ads: RelativeLayout get() = findViewById(R.id.rl_ads)
val Activity.rl_ads2: RelativeLayout get() = findViewById(R.id.rl_ads2)
val Activity.tvInstallMediaPlayer: TextView get() = findViewById(R.id.tvInstallMediaPlayer)
val Activity.tvInstallDiary: TextView get() = findViewById(R.id.tvInstallDiary)
val Activity.textXtreamPlayer: TextView get() = findViewById(R.id.textXtreamPlayer)
