/**
 * The Kotlin Android Extensions view properties of layout activity_setting, as findViewById lookups
 * (the compiler plugin that made them is not part of this build).
 */
package kotlinx.android.synthetic.main.activity_setting

import android.app.Activity
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import com.velbevel.super4k.R

/**
 * Every getter here runs a fresh findViewById on each access, with the view class inferred from
 * the declared type. Nothing is cached, so code that reads the same property many times, such as
 * in a loop, should keep the result in a local.
 */
val Activity.ivBack: ImageView get() = findViewById(R.id.ivBack)
val Activity.tv_title: TextView get() = findViewById(R.id.tv_title)
/**
 * Identical getters for ivBack, tv_title, rl_ads and rl_ads2 are declared in other synthetic
 * packages, and all of them read the same id from whichever layout the activity has set. Importing
 * one from another package therefore behaves the same, but importing two same-named ones into a
 * single file makes the name ambiguous unless one is aliased.
 */
val Activity.rl_ads: RelativeLayout get() = findViewById(R.id.rl_ads)
val Activity.rl_ads2: RelativeLayout get() = findViewById(R.id.rl_ads2)
val Activity.buttonSaveEPG: Button get() = findViewById(R.id.buttonSaveEPG)
val Activity.buttonUserAgentSave: Button get() = findViewById(R.id.buttonUserAgentSave)
/**
 * The CheckBox getters only locate their views; they neither read nor change the checked state,
 * and they attach no listener.
 */
val Activity.checkboxCastRedirection: CheckBox get() = findViewById(R.id.checkboxCastRedirection)
val Activity.checkboxEpgEnableHide: CheckBox get() = findViewById(R.id.checkboxEpgEnableHide)
val Activity.checkboxEpgProgressBar: CheckBox get() = findViewById(R.id.checkboxEpgProgressBar)
val Activity.checkboxFavLive: CheckBox get() = findViewById(R.id.checkboxFavLive)
val Activity.checkboxFavMovie: CheckBox get() = findViewById(R.id.checkboxFavMovie)
val Activity.checkboxFavSeries: CheckBox get() = findViewById(R.id.checkboxFavSeries)
val Activity.checkboxHideCounts: CheckBox get() = findViewById(R.id.checkboxHideCounts)
val Activity.checkboxHideLiveName: CheckBox get() = findViewById(R.id.checkboxHideLiveName)
val Activity.checkboxHideMovieName: CheckBox get() = findViewById(R.id.checkboxHideMovieName)
val Activity.checkboxHideSeriesName: CheckBox get() = findViewById(R.id.checkboxHideSeriesName)
val Activity.checkboxHideUnCategoryLive: CheckBox get() = findViewById(R.id.checkboxHideUnCategoryLive)
val Activity.checkboxHideUnCategoryMovies: CheckBox get() = findViewById(R.id.checkboxHideUnCategoryMovies)
val Activity.checkboxHideUnCategorySeries: CheckBox get() = findViewById(R.id.checkboxHideUnCategorySeries)
val Activity.checkboxRecentWatchLive: CheckBox get() = findViewById(R.id.checkboxRecentWatchLive)
val Activity.checkboxRecentWatchMovie: CheckBox get() = findViewById(R.id.checkboxRecentWatchMovie)
val Activity.checkboxRecentWatchSeries: CheckBox get() = findViewById(R.id.checkboxRecentWatchSeries)
val Activity.checkboxResumeStartOver: CheckBox get() = findViewById(R.id.checkboxResumeStartOver)
/**
 * From here the ids switch to snake_case. Each property name still matches its R.id exactly,
 * including pairs like radio_hardware_decode and radio_software_decoder, so a layout rename needs
 * the property renamed too.
 */
val Activity.checkbox_auto_boot: CheckBox get() = findViewById(R.id.checkbox_auto_boot)
val Activity.checkbox_auto_play: CheckBox get() = findViewById(R.id.checkbox_auto_play)
val Activity.checkbox_auto_update: CheckBox get() = findViewById(R.id.checkbox_auto_update)
val Activity.checkbox_channel_last_play: CheckBox get() = findViewById(R.id.checkbox_channel_last_play)
/**
 * The capital S is part of the id, and R field names are case-sensitive, so writing it in lower
 * case refers to an id that does not exist.
 */
val Activity.checkbox_hide_all_Series_cat: CheckBox get() = findViewById(R.id.checkbox_hide_all_Series_cat)
val Activity.checkbox_hide_all_live_cat: CheckBox get() = findViewById(R.id.checkbox_hide_all_live_cat)
val Activity.checkbox_hide_all_movie_cat: CheckBox get() = findViewById(R.id.checkbox_hide_all_movie_cat)
val Activity.checkbox_hide_live_tv: CheckBox get() = findViewById(R.id.checkbox_hide_live_tv)
val Activity.checkbox_live_cat: CheckBox get() = findViewById(R.id.checkbox_live_cat)
val Activity.checkbox_movie_cat: CheckBox get() = findViewById(R.id.checkbox_movie_cat)
val Activity.checkbox_openGL: CheckBox get() = findViewById(R.id.checkbox_openGL)
val Activity.checkbox_openSL: CheckBox get() = findViewById(R.id.checkbox_openSL)
val Activity.checkbox_parental: CheckBox get() = findViewById(R.id.checkbox_parental)
val Activity.checkbox_series_cat: CheckBox get() = findViewById(R.id.checkbox_series_cat)
val Activity.checkbox_subtitle: CheckBox get() = findViewById(R.id.checkbox_subtitle)
/**
 * The getter casts to LinearLayout whatever its name suggests. The view at this id must be a
 * LinearLayout or a subclass, or reading the property throws ClassCastException.
 */
val Activity.constraintLayoutUserAgent: LinearLayout get() = findViewById(R.id.constraintLayoutUserAgent)
/**
 * EditText.text returns an Editable, which callers turn into a String with toString() before
 * storing or comparing it.
 */
val Activity.editTextEpgUrl: EditText get() = findViewById(R.id.editTextEpgUrl)
val Activity.editTextUserAgent: EditText get() = findViewById(R.id.editTextUserAgent)
val Activity.epgLayout: LinearLayout get() = findViewById(R.id.epgLayout)
val Activity.llChromeCastStreamFormat: LinearLayout get() = findViewById(R.id.llChromeCastStreamFormat)
val Activity.llEPGUrl: LinearLayout get() = findViewById(R.id.llEPGUrl)
val Activity.llStreamFormat: LinearLayout get() = findViewById(R.id.llStreamFormat)
/**
 * A RadioGroup getter exposes checkedRadioButtonId, which is -1 while nothing in the group is
 * checked. The RadioButton getters below each give a single choice, whose own isChecked can be
 * read directly.
 */
val Activity.radioCastGroup: RadioGroup get() = findViewById(R.id.radioCastGroup)
val Activity.radioGroupDecoder: RadioGroup get() = findViewById(R.id.radioGroupDecoder)
val Activity.radioGroupEPG: RadioGroup get() = findViewById(R.id.radioGroupEPG)
val Activity.radioGroupStreamFormat: RadioGroup get() = findViewById(R.id.radioGroupStreamFormat)
val Activity.radioGroupTimeFormat: RadioGroup get() = findViewById(R.id.radioGroupTimeFormat)
val Activity.radioLiveDashboard: RadioGroup get() = findViewById(R.id.radioLiveDashboard)
/**
 * These three buttons share one id pattern with the Movie and Series rows further down:
 * Horizontally, OnlyCat and Vertically. A change to one row's ids has to be repeated for the other
 * two to keep the getters in step.
 */
val Activity.radioLiveHorizontally: RadioButton get() = findViewById(R.id.radioLiveHorizontally)
val Activity.radioLiveOnlyCat: RadioButton get() = findViewById(R.id.radioLiveOnlyCat)
val Activity.radioLiveVertically: RadioButton get() = findViewById(R.id.radioLiveVertically)
val Activity.radioMovieDashboard: RadioGroup get() = findViewById(R.id.radioMovieDashboard)
val Activity.radioMovieHorizontally: RadioButton get() = findViewById(R.id.radioMovieHorizontally)
val Activity.radioMovieOnlyCat: RadioButton get() = findViewById(R.id.radioMovieOnlyCat)
val Activity.radioMovieVertically: RadioButton get() = findViewById(R.id.radioMovieVertically)
val Activity.radioSeriesDashboard: RadioGroup get() = findViewById(R.id.radioSeriesDashboard)
val Activity.radioSeriesHorizontally: RadioButton get() = findViewById(R.id.radioSeriesHorizontally)
val Activity.radioSeriesOnlyCat: RadioButton get() = findViewById(R.id.radioSeriesOnlyCat)
val Activity.radioSeriesVertically: RadioButton get() = findViewById(R.id.radioSeriesVertically)
val Activity.radio_12: RadioButton get() = findViewById(R.id.radio_12)
val Activity.radio_24: RadioButton get() = findViewById(R.id.radio_24)
val Activity.radio_cast_m3u8: RadioButton get() = findViewById(R.id.radio_cast_m3u8)
val Activity.radio_cast_ts: RadioButton get() = findViewById(R.id.radio_cast_ts)
val Activity.radio_default_cast: RadioButton get() = findViewById(R.id.radio_default_cast)
val Activity.radio_default_stream: RadioButton get() = findViewById(R.id.radio_default_stream)
val Activity.radio_external: RadioButton get() = findViewById(R.id.radio_external)
val Activity.radio_hardware_decode: RadioButton get() = findViewById(R.id.radio_hardware_decode)
val Activity.radio_internal: RadioButton get() = findViewById(R.id.radio_internal)
val Activity.radio_m3u8: RadioButton get() = findViewById(R.id.radio_m3u8)
val Activity.radio_software_decoder: RadioButton get() = findViewById(R.id.radio_software_decoder)
val Activity.radio_ts: RadioButton get() = findViewById(R.id.radio_ts)
/**
 * A Spinner's selectedItemPosition is AdapterView.INVALID_POSITION (-1) until an adapter with
 * items is set on it.
 */
val Activity.spinner: Spinner get() = findViewById(R.id.spinner)
/**
 * Typed TextView, unlike editTextEpgUrl which is typed EditText. An EditText at this id would also
 * pass the cast, since EditText subclasses TextView.
 */
val Activity.textEpgUrl: TextView get() = findViewById(R.id.textEpgUrl)
