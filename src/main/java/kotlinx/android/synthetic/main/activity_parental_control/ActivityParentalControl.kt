/**
 * The Kotlin Android Extensions view properties of layout activity_parental_control, as findViewById lookups
 * (the compiler plugin that made them is not part of this build).
 */
package kotlinx.android.synthetic.main.activity_parental_control

import android.app.Activity
import android.widget.ImageView
import android.widget.RelativeLayout
import com.google.android.material.tabs.TabLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.velbevel.super4k.R

val Activity.ivBack: ImageView get() = findViewById(R.id.ivBack)
val Activity.tv_title: TextView get() = findViewById(R.id.tv_title)
val Activity.rl_ads: RelativeLayout get() = findViewById(R.id.rl_ads)
val Activity.rl_ads2: RelativeLayout get() = findViewById(R.id.rl_ads2)
val Activity.viewPager: ViewPager get() = findViewById(R.id.viewPager)
val Activity.tabLayout: TabLayout get() = findViewById(R.id.tabLayout)
