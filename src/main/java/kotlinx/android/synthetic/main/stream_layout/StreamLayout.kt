/**
 * The Kotlin Android Extensions view properties of layout stream_layout, as findViewById lookups
 * (the compiler plugin that made them is not part of this build).
 */
package kotlinx.android.synthetic.main.stream_layout

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velbevel.super4k.R

/**
 * A RecyclerView obtained here draws nothing until a layoutManager and an adapter are set on it,
 * as MainActivity and DetailActivity do with their own lookups.
 */
val Activity.recyclerView: RecyclerView get() = findViewById(R.id.recyclerView)
val Activity.recyclerViewCategories: RecyclerView get() = findViewById(R.id.recyclerViewCategories)
/**
 * These three are typed as plain View, so any widget class at these ids passes the cast. Only View
 * members such as visibility are usable without casting further.
 */
val Activity.sideCategories: View get() = findViewById(R.id.sideCategories)
val Activity.includeNoDataLayout: View get() = findViewById(R.id.includeNoDataLayout)
val Activity.include_progress_bar: View get() = findViewById(R.id.include_progress_bar)
val Activity.gifImage: ImageView get() = findViewById(R.id.gifImage)
val Activity.iv_type: ImageView get() = findViewById(R.id.iv_type)
val Activity.iv_sort: ImageView get() = findViewById(R.id.iv_sort)
val Activity.ivMenu: ImageView get() = findViewById(R.id.ivMenu)
/**
 * Reads the same id as the ivBack getters in the other synthetic packages, so which one is
 * imported does not change the view returned.
 */
val Activity.ivBack: ImageView get() = findViewById(R.id.ivBack)
val Activity.ivSearch: ImageView get() = findViewById(R.id.ivSearch)
val Activity.ivFinalSearch: ImageView get() = findViewById(R.id.ivFinalSearch)
val Activity.ll_select_categories: LinearLayout get() = findViewById(R.id.ll_select_categories)
val Activity.tv_title: TextView get() = findViewById(R.id.tv_title)
val Activity.tv_cat_selection: TextView get() = findViewById(R.id.tv_cat_selection)
val Activity.et_searchText: EditText get() = findViewById(R.id.et_searchText)
val Activity.etCategorySearch: EditText get() = findViewById(R.id.etCategorySearch)
/**
 * rl_ads and rl_ads2 are declared RelativeLayout, so the view at each id must be a RelativeLayout
 * or a subclass, or reading the property throws ClassCastException.
 */
val Activity.rl_ads: RelativeLayout get() = findViewById(R.id.rl_ads)
val Activity.rl_ads2: RelativeLayout get() = findViewById(R.id.rl_ads2)
