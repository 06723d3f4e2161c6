/**
 * The Kotlin Android Extensions view properties of layout activity_about, as findViewById lookups
 * (the compiler plugin that made them is not part of this build).
 */
package kotlinx.android.synthetic.main.activity_about

import android.app.Activity
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import android.widget.TextView
import com.velbevel.super4k.R

val Activity.ivBack: ImageView get() = findViewById(R.id.ivBack)
val Activity.ivGram: ImageView get() = findViewById(R.id.ivGram)
val Activity.ivSkype: ImageView get() = findViewById(R.id.ivSkype)
val Activity.ivTele: ImageView get() = findViewById(R.id.ivTele)
val Activity.ivWhatsApp: ImageView get() = findViewById(R.id.ivWhatsApp)
val Activity.ivYoutube: ImageView get() = findViewById(R.id.ivYoutube)
val Activity.tv_app_version: TextView get() = findViewById(R.id.tv_app_version)
val Activity.recyclerView: RecyclerView get() = findViewById(R.id.recyclerView)
