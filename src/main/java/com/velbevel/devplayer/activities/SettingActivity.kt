/*
 * Builds the settings screen from stored preferences and wires each control to a listener.
 * onCreate applies the theme, inflates the layout and calls setupGeneralSettings. That method
 * reads each value from the shared prefs holder and sets the matching checkbox, radio button,
 * spinner or text field. Only after that does it attach the handler from one of the listener
 * objects, so setting the initial state does not fire that handler. The widgets come from
 * synthetic layout lookups, so setup must run after setContentView. onResume passes the two ad
 * containers to hideLayouts each time the screen comes back.
 */
package com.velbevel.devplayer.activities

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import com.velbevel.super4k.R
import app.core.AppUtils
import app.core.ButtonFocusListener
import app.core.RadioButtonFocusListener
import app.core.ThemeHelper
import kotlinx.android.synthetic.main.activity_setting.*
import app.listeners.BaseActivity
import app.listeners.BootToggleListener
import app.listeners.ContentOptionToggleListener
import app.listeners.DisplayOptionToggleListener
import app.listeners.EpgSourceListener
import app.listeners.GeneralToggleListener
import app.listeners.LiveFormatRadioListener
import app.listeners.MovieDashboardViewListener
import app.listeners.PlaybackOptionToggleListener
import app.listeners.SettingCheckedListener
import app.listeners.SettingClickListener
import app.listeners.SettingSpinnerListener
import app.listeners.SettingsRadioListener
import app.query.PrefsHolder.prefs

class SettingActivity : BaseActivity() {

    companion object {
        const val DEFAULT_VALUE = 0
    }

    @JvmField
    var focusScale: Float = 1.05f

    fun setupGeneralSettings() {
        // update user agent
        constraintLayoutUserAgent?.visibility = View.GONE
        checkbox_live_cat?.visibility = View.GONE
        checkbox_movie_cat?.visibility = View.GONE
        checkbox_series_cat?.visibility = View.GONE
        // The "Super 4k" fallback applies both when prefs is null and when the key is missing.
        editTextUserAgent?.setText(
            prefs?.getString(
                "userAgent", "Super 4k"
            ) ?: "Super 4k"
        )
        // The integer tells SettingClickListener which control was used. This screen passes 0 for
        // back, 1 for saving the user agent and 2 for saving the EPG URL.
        buttonUserAgentSave?.setOnClickListener(SettingClickListener(this@SettingActivity, 1))
        val adapter =
            ArrayAdapter(this@SettingActivity, android.R.layout.simple_spinner_item, resources.getStringArray(R.array.epg_time_shift_array))
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_1)
        spinner.adapter = adapter
        spinner?.let { spinner ->
            val timeShift = prefs?.getString("epg_time_shift", "0") ?: "0"
            // Maps the stored signed offset string to a spinner index. "-12" through "-1" map to 0
            // through 11, and "+1" through "+12" map to 13 through 24. For example, "-5" gives 7
            // and "+3" gives 15. "0" and any unrecognised string, such as "+13" or "1" without a
            // sign, fall to 12. The positions assume the epg_time_shift_array entries are in this
            // order.
            val position = when (timeShift) {
                "-1" -> 11; "-2" -> 10; "-3" -> 9; "-4" -> 8; "-5" -> 7
                "-6" -> 6; "-7" -> 5; "-8" -> 4; "-9" -> 3; "-10" -> 2
                "-11" -> 1; "-12" -> 0; "+1" -> 13; "+2" -> 14; "+3" -> 15
                "+4" -> 16; "+5" -> 17; "+6" -> 18; "+7" -> 19; "+8" -> 20
                "+9" -> 21; "+10" -> 22; "+11" -> 23; "+12" -> 24
                else -> 12
            }
            spinner.setSelection(position)
        }
        // The listener is attached after setSelection, so the initial index is already in place
        // when it is installed.
        spinner.onItemSelectedListener = SettingSpinnerListener(this@SettingActivity)
        // Only the exact string "HH:mm" selects 24-hour. The default "hh:mm a" and any other
        // stored value select 12-hour.
        if ((prefs?.getString("time_format", "hh:mm a") ?: "hh:mm a") == "HH:mm") {
            radio_24?.isChecked = true
        } else {
            radio_12?.isChecked = true
        }
        radioGroupTimeFormat?.setOnCheckedChangeListener(SettingsRadioListener.timeFormat)
        // Live category checkbox (currently hidden)
        checkbox_live_cat?.isChecked = (prefs?.getBoolean("live_type", false) ?: false)
        checkbox_movie_cat?.isChecked = (prefs?.getBoolean("movieType", false) ?: false)
        checkbox_series_cat?.isChecked = (prefs?.getBoolean("seriesType", false) ?: false)
        checkbox_channel_last_play?.isChecked = (prefs?.getBoolean("auto_play_live_channel", false) ?: false)
        checkbox_hide_all_live_cat?.isChecked = (prefs?.getBoolean("hideAllLiveCat", false) ?: false)
        checkbox_hide_all_movie_cat?.isChecked = (prefs?.getBoolean("hideAllMovieCat", false) ?: false)
        checkbox_hide_all_Series_cat?.isChecked = (prefs?.getBoolean("hideAllSeriesCat", false) ?: false)
        // Hide Live TV
        checkbox_hide_live_tv?.isChecked = prefs?.getBoolean("hideLiveTv", false) ?: false
        checkboxHideUnCategoryLive?.isChecked = (prefs?.getBoolean("hideUnCategoryLiveEnable", false) ?: false)
        checkboxHideUnCategoryMovies?.isChecked = (prefs?.getBoolean("hideUnCategoryMovieEnable", false) ?: false)
        checkboxHideUnCategorySeries?.isChecked = (prefs?.getBoolean("hideUnCategorySeriesEnable", false) ?: false)
        checkboxRecentWatchLive?.isChecked = (prefs?.getBoolean("hideRecentWatchLive", false) ?: false)
        checkboxRecentWatchMovie?.isChecked = (prefs?.getBoolean("hideRecentWatchMovie", false) ?: false)
        checkboxRecentWatchSeries?.isChecked = (prefs?.getBoolean("hideRecentWatchSeries", false) ?: false)
        checkboxFavLive?.isChecked = (prefs?.getBoolean("hideFavLive", false) ?: false)
        checkboxFavMovie?.isChecked = (prefs?.getBoolean("hideFavMovie", false) ?: false)
        checkboxFavSeries?.isChecked = (prefs?.getBoolean("hideFavSeries", false) ?: false)
        checkboxHideLiveName?.isChecked = (prefs?.getBoolean("isHideLiveName", false) ?: false)
        checkboxHideMovieName?.isChecked = (prefs?.getBoolean("isHideMovieName", false) ?: false)
        checkboxHideSeriesName?.isChecked = (prefs?.getBoolean("isHideSeriesName", false) ?: false)
        // Handlers for related toggles are spread across several listener objects. The object that
        // owns a given key has to be looked up per checkbox rather than assumed from the feature.
        checkboxFavLive?.setOnCheckedChangeListener(ContentOptionToggleListener.hideFavLiveToggle)
        checkboxFavMovie?.setOnCheckedChangeListener(GeneralToggleListener.hideFavMovieToggle)
        checkboxFavSeries?.setOnCheckedChangeListener(DisplayOptionToggleListener.hideFavSeriesToggle)
        checkboxHideUnCategoryLive?.setOnCheckedChangeListener(BootToggleListener.hideUncategoryLiveToggle)
        checkboxHideUnCategoryMovies?.setOnCheckedChangeListener(PlaybackOptionToggleListener.hideUnCategoryMovieToggle)
        checkboxHideUnCategorySeries?.setOnCheckedChangeListener(ContentOptionToggleListener.hideUnCategorySeriesToggle)
        checkboxRecentWatchLive?.setOnCheckedChangeListener(GeneralToggleListener.hideRecentWatchLiveToggle)
        checkboxRecentWatchMovie?.setOnCheckedChangeListener(DisplayOptionToggleListener.hideRecentMovieToggle)
        checkboxRecentWatchSeries?.setOnCheckedChangeListener(BootToggleListener.hideRecentSeriesToggle)
        checkbox_live_cat?.setOnCheckedChangeListener(PlaybackOptionToggleListener.liveTypeToggle)
        checkbox_movie_cat?.setOnCheckedChangeListener(GeneralToggleListener.movieTypeToggle)
        checkbox_series_cat?.setOnCheckedChangeListener(DisplayOptionToggleListener.seriesTypeToggle)
        checkbox_channel_last_play?.setOnCheckedChangeListener(BootToggleListener.autoPlayLiveToggle)
        checkbox_hide_all_live_cat?.setOnCheckedChangeListener(PlaybackOptionToggleListener.hideAllLiveCatToggle)
        checkbox_hide_all_movie_cat?.setOnCheckedChangeListener(ContentOptionToggleListener.hideAllMovieCatToggle)
        checkbox_hide_all_Series_cat?.setOnCheckedChangeListener(GeneralToggleListener.hideAllSeriesCatToggle)
        checkbox_hide_live_tv?.setOnCheckedChangeListener(DisplayOptionToggleListener.hideLiveTvToggle)

        checkboxHideLiveName?.setOnCheckedChangeListener(BootToggleListener.hideLiveNameToggle)
        checkboxHideMovieName?.setOnCheckedChangeListener(PlaybackOptionToggleListener.hideMovieNameToggle)
        checkboxHideSeriesName?.setOnCheckedChangeListener(ContentOptionToggleListener.hideSeriesNameToggle)
        // Hide item counts
        checkboxHideCounts?.isChecked = prefs?.getBoolean("hideItemCounts", false) ?: false
        checkboxHideCounts?.setOnCheckedChangeListener(DisplayOptionToggleListener.hideItemCountsToggle)

        // Back press
        ivBack?.setOnClickListener(SettingClickListener(this@SettingActivity, 0))

        // Focus scale effects
        radio_default_cast?.setOnFocusChangeListener(RadioButtonFocusListener(radio_default_cast, focusScale))
        radio_cast_ts?.setOnFocusChangeListener(RadioButtonFocusListener(radio_cast_ts, focusScale))
        radio_cast_m3u8?.setOnFocusChangeListener(RadioButtonFocusListener(radio_cast_m3u8, focusScale))
        radio_default_stream?.setOnFocusChangeListener(RadioButtonFocusListener(radio_default_stream, focusScale))
        radio_ts?.setOnFocusChangeListener(RadioButtonFocusListener(radio_ts, focusScale))
        radio_m3u8?.setOnFocusChangeListener(RadioButtonFocusListener(radio_m3u8, focusScale))
        radio_12?.setOnFocusChangeListener(RadioButtonFocusListener(radio_12, focusScale))
        radio_24?.setOnFocusChangeListener(RadioButtonFocusListener(radio_24, focusScale))
        radio_hardware_decode?.setOnFocusChangeListener(RadioButtonFocusListener(radio_hardware_decode, focusScale))
        radio_software_decoder?.setOnFocusChangeListener(RadioButtonFocusListener(radio_software_decoder, focusScale))
        // ButtonFocusListener receives the activity as well as the button, unlike the radio focus
        // listeners, which receive focusScale.
        buttonUserAgentSave?.setOnFocusChangeListener(ButtonFocusListener(buttonUserAgentSave, this@SettingActivity))
        // Subtitles, auto boot, auto play, hiding parental-locked categories and auto data update
        // all default to true when the key is absent. OpenSL ES and the OpenGL pixel format
        // default to false.
        checkbox_openSL?.isChecked = prefs?.getBoolean("OpenSLES", false) ?: false
        checkbox_openGL?.isChecked = prefs?.getBoolean("openGLPixelFormat", false) ?: false
        checkbox_subtitle?.isChecked = prefs?.getBoolean("subTitleEnable", true) ?: true
        checkbox_auto_boot?.isChecked = prefs?.getBoolean("autoBootEnable", true) ?: true
        checkbox_auto_play?.isChecked = prefs?.getBoolean("auto_play", true) ?: true
        checkbox_parental?.isChecked = prefs?.getBoolean("hideParentalLockedCat", true) ?: true
        checkbox_auto_update?.isChecked = prefs?.getBoolean("autoDataUpdateEnable", true) ?: true
        checkbox_openSL?.setOnCheckedChangeListener(ContentOptionToggleListener.openSlesToggle)
        checkbox_openGL?.setOnCheckedChangeListener(GeneralToggleListener.openGlPixelFormatToggle)
        checkbox_subtitle?.setOnCheckedChangeListener(DisplayOptionToggleListener.subTitleToggle)
        checkbox_auto_boot?.setOnCheckedChangeListener(BootToggleListener.autoBootToggle)
        checkbox_auto_play?.setOnCheckedChangeListener(PlaybackOptionToggleListener.autoPlayToggle)
        checkbox_parental?.setOnCheckedChangeListener(ContentOptionToggleListener.hideParentalLockedCatToggle)
        checkbox_auto_update?.setOnCheckedChangeListener(GeneralToggleListener.autoDataUpdateToggle)

        // Update radiobutton EPG Source
        radio_internal.text = getString(R.string.epg) + " " + getString(R.string.internal)
        radio_external.text = getString(R.string.epg) + " " + getString(R.string.external)
        // With the default true, a missing key shows External. Both radios are set explicitly so
        // exactly one is checked before the group listener is attached.
        val isExternal = prefs?.getBoolean("external_epg", true) ?: true
        if (isExternal) {
            radio_internal?.isChecked = false
            radio_external?.isChecked = true
        } else {
            radio_internal?.isChecked = true
            radio_external?.isChecked = false
        }
        radioGroupEPG?.setOnCheckedChangeListener(EpgSourceListener.instance)
        checkboxEpgEnableHide?.isChecked = prefs?.getBoolean("hideEpg", false) ?: false
        checkboxEpgEnableHide?.setOnCheckedChangeListener(ContentOptionToggleListener.hideEpgToggle)
        checkboxEpgProgressBar?.isChecked = prefs?.getBoolean("hideEpgProgressbar", true) ?: true
        checkboxEpgProgressBar?.setOnCheckedChangeListener(GeneralToggleListener.hideEpgProgressbarToggle)

        // EPG URL
        editTextEpgUrl?.setText(prefs?.getString("epg_url", "") ?: "")
        buttonSaveEPG?.setOnFocusChangeListener(ButtonFocusListener(buttonSaveEPG, this@SettingActivity))
        // The focus listener on buttonSaveEPG is always attached, but the click listener only when
        // AppUtils.isEpgUrlVisible() is true. Otherwise the URL label and row are hidden, and the
        // field still holds the stored URL.
        if (AppUtils.isEpgUrlVisible()) {
            buttonSaveEPG?.setOnClickListener(SettingClickListener(this@SettingActivity, 2))
            textEpgUrl?.visibility = View.VISIBLE
            llEPGUrl?.visibility = View.VISIBLE
        } else {
            textEpgUrl?.visibility = View.GONE
            llEPGUrl?.visibility = View.GONE
        }

        // Resume / start over
        checkboxResumeStartOver?.isChecked =
            prefs?.getBoolean("resumeEnable", false) ?: false
        checkboxResumeStartOver?.setOnCheckedChangeListener(PlaybackOptionToggleListener.resumeToggle)
        // Update RadioButton View for Chrome Cast Format
        val chromeCastLiveStream =
            prefs?.getString("cast_live_format", ".m3u8")
                ?: ".m3u8"

        // Because the default here is ".m3u8", a missing key checks the m3u8 radio. Only a stored
        // value other than ".ts" or ".m3u8" selects the default cast radio.
        when(chromeCastLiveStream) {
            ".ts" -> {
                radio_cast_ts?.isChecked = true
            }
            ".m3u8" -> {
                radio_cast_m3u8?.isChecked = true
            }
            else -> { radio_default_cast?.isChecked = true }
        }
        radioCastGroup?.setOnCheckedChangeListener(SettingsRadioListener.castFormat)
        checkboxCastRedirection?.isChecked = prefs?.getBoolean("isRedirectionCastEnable", false) ?: false
        checkboxCastRedirection?.setOnCheckedChangeListener(PlaybackOptionToggleListener.isRedirectionCastToggle)
        // Update RadioButton View for Player Format
        when(prefs?.getString("live_format", "") ?: "") {
            ".ts" -> {
                radio_ts?.isChecked = true
            }
            ".m3u8" -> {
                radio_m3u8?.isChecked = true
            }
            else -> { radio_default_stream?.isChecked = true }
        }
        radioGroupStreamFormat?.setOnCheckedChangeListener(LiveFormatRadioListener.liveFormatListener)
        // Update RadioButton View for Decoder
        val isHardware = prefs?.getBoolean("decoder", true) ?: true
        if (isHardware) radio_hardware_decode?.isChecked = true else radio_software_decoder?.isChecked = true
        radioGroupDecoder?.setOnCheckedChangeListener(SettingsRadioListener.decoder)
        // Update RadioButton View for LiveDashboard
        when (prefs?.getInt("liveDashboardView", 2)
            ?: 1) {
            2 -> {
                radioLiveVertically?.isChecked = true
            }
            3 -> {
                radioLiveOnlyCat?.isChecked = true
            }
            else -> { radioLiveHorizontally?.isChecked = true }
        }
        radioLiveDashboard?.setOnCheckedChangeListener(SettingCheckedListener.LIVE)
        // This check runs once during setup. While hideLiveTv is stored true, the live stream
        // format, Chromecast format and EPG sections start hidden. Toggling the checkbox on this
        // screen does not re-run this block.
        if (prefs?.getBoolean("hideLiveTv", false) ?: false) {
            llStreamFormat?.visibility = View.GONE
            llChromeCastStreamFormat?.visibility = View.GONE
            epgLayout?.visibility = View.GONE
        }
        // Update RadioButton View for seriesDashboard
        when (prefs?.getInt("seriesDashboardContentView", 2) ?: 1) {
            2 -> {
                radioSeriesVertically?.isChecked = true
            }
            3 -> {
                radioSeriesOnlyCat?.isChecked = true
            }
            else -> { radioSeriesHorizontally?.isChecked = true }
        }
        radioSeriesDashboard?.setOnCheckedChangeListener(SettingCheckedListener.SERIES)
        // Update RadioButton View for Movie Dashboard
        setupMovieDashboard()
    }

    /**
     * Applies the stored movie dashboard view using the same mapping as live and series: 2 is
     * vertical, 3 is categories only, anything else is horizontal. The radio is checked before
     * MovieDashboardViewListener.instance is attached. It is public and separate, so it can be
     * called again to reapply the stored value.
     */
    fun setupMovieDashboard() {
        when (prefs?.getInt("movieDashboardContentView", 2) ?: 1) {
            2 -> {
                radioMovieVertically?.isChecked = true
            }
            3 -> {
                radioMovieOnlyCat?.isChecked = true
            }
            else -> { radioMovieHorizontally?.isChecked = true }
        }
        radioMovieDashboard?.setOnCheckedChangeListener(MovieDashboardViewListener.instance)
    }

    /**
     * Order matters here. The theme is applied before setContentView so the inflated views pick it
     * up. The layout must be set before tv_title and setupGeneralSettings touch the synthetic view
     * references.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeHelper.applyTheme(this)
        setContentView(R.layout.activity_setting)
        tv_title?.text = getString(R.string.settings)

        setupGeneralSettings()
    }

    /**
     * Runs on every resume, not just the first, so the ad containers are handed to hideLayouts
     * whenever the screen returns to the foreground.
     */
    override fun onResume() {
        super.onResume()
        hideLayouts(rl_ads, rl_ads2)
    }

}
