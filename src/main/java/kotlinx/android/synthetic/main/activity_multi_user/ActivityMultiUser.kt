/**
 * The Kotlin Android Extensions view properties of layout activity_multi_user, as findViewById lookups
 * (the compiler plugin that made them is not part of this build).
 */
package kotlinx.android.synthetic.main.activity_multi_user

import android.app.Activity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velbevel.super4k.R

val Activity.ivBack: ImageView get() = findViewById(R.id.ivBack)
val Activity.tv_title: TextView get() = findViewById(R.id.tv_title)
val Activity.tvAdd: TextView get() = findViewById(R.id.tvAdd)
val Activity.recyclerView: RecyclerView get() = findViewById(R.id.recyclerView)
val Activity.ll_empty: LinearLayout get() = findViewById(R.id.ll_empty)
val Activity.ll_add_user: LinearLayout get() = findViewById(R.id.ll_add_user)
val Activity.ll_add: LinearLayout get() = findViewById(R.id.ll_add)
val Activity.ll_restore_backup: LinearLayout get() = findViewById(R.id.ll_restore_backup)
