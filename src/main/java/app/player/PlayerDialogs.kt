/*
 * Builds the track dialogs of two players. For ExoPlayer, showPlayerSettingsDialog opens a menu
 * whose audio, video and subtitle rows call back into showTrackSelectionDialog, which finds the
 * renderer of that kind and hosts a TrackSelectionView bound to the DefaultTrackSelector. For the
 * IJK VOD player, showSubtitleSettings fills three radio groups from the media player's track
 * list, pre-checks the current selections and attaches a TrackCheckListener to each group. It also
 * stores the subtitle font size picked in a spinner through PrefsHolder, and resets and then sets
 * flags on the IJKPlayerVOD object recording which track kinds and Disable rows it found.
 */
package app.player

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import app.callbacks.SelectionCallback
import app.core.AppUtils
import app.core.DialogHelper
import app.core.OptionDialogClickListener
import app.core.ZoomFocusListener
import app.listeners.DialogDismissListener
import app.listeners.TrackDialogClickListener
import core.TrackSource
import app.query.PrefsHolder
import app.tracks.TrackCheckListener
import app.tracks.TrackIndexHelper
import com.velbevel.devplayer.player.myplayer.widget.media.IJKPlayerVOD
import com.velbevel.super4k.R
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.TrackSelectionView
import tv.danmaku.ijk.media.player.IMediaPlayer
import tv.danmaku.ijk.media.player.misc.ITrackInfo
import tv.danmaku.ijk.media.player.misc.IjkMediaFormat

/** Dialog builders of the players. */
object PlayerDialogs {

    /** Track-picker dialog for the ExoPlayer player: audio / video / subtitle. */
    @JvmStatic
    fun showPlayerSettingsDialog(
        activity: Activity,
        trackSelector: DefaultTrackSelector?,
        trackSource: TrackSource?
    ) {
        // Maps the ExoPlayer track-type constant it receives to a dialog title and to the type
        // string that showTrackSelectionDialog matches renderers against; any value other than the
        // three constants opens nothing.
        val selectionCallback = object : SelectionCallback {
            override fun onSelected(trackType: Int) {
                when (trackType) {
                    // Each branch opens a second dialog on top of the menu, reusing the same
                    // trackSelector and trackSource.
                    C.TRACK_TYPE_AUDIO -> showTrackSelectionDialog(
                        activity,
                        activity.getString(R.string.audio_tracks),
                        "audio",
                        trackSelector,
                        trackSource
                    )

                    C.TRACK_TYPE_VIDEO -> showTrackSelectionDialog(
                        activity,
                        activity.getString(R.string.video_tracks),
                        "video",
                        trackSelector,
                        trackSource
                    )

                    C.TRACK_TYPE_TEXT -> showTrackSelectionDialog(
                        activity,
                        activity.getString(R.string.subtitles_tracks),
                        "subtitle",
                        trackSelector,
                        trackSource
                    )
                }
            }
        }

        // An exception while building the menu is printed and swallowed, so no dialog appears.
        try {
            val alertDialog = DialogHelper.createDialog(
                activity,
                R.layout.player_setting_dialog_layout
            )
            alertDialog.setCanceledOnTouchOutside(true)
            // The rows are looked up in the inflated layout and used with safe calls, so a row
            // missing from the layout just gets no listener.
            val tvAudioTrack = alertDialog.findViewById<TextView>(R.id.tvAudioTrack)
            val tvVideoTrack = alertDialog.findViewById<TextView>(R.id.tvVideoTrack)
            val tvSubtitleTrack = alertDialog.findViewById<TextView>(R.id.tvSubtitleTrack)
            val tvClose = alertDialog.findViewById<TextView>(R.id.tvClose)
            // Close gets a DialogDismissListener bound to this dialog.
            tvClose?.setOnClickListener(
                DialogDismissListener(
                    alertDialog,
                    2
                )
            )

            // Options 0, 1 and 2 stand for the audio, video and subtitle rows.
            tvAudioTrack?.setOnClickListener(
                OptionDialogClickListener(
                    selectionCallback,
                    alertDialog,
                    0
                )
            )
            tvVideoTrack?.setOnClickListener(
                OptionDialogClickListener(
                    selectionCallback,
                    alertDialog,
                    1
                )
            )
            tvSubtitleTrack?.setOnClickListener(
                OptionDialogClickListener(
                    selectionCallback,
                    alertDialog,
                    2
                )
            )

            // Every row and Close get a ZoomFocusListener with scale 1.06, so the focused entry is
            // visibly marked.
            tvAudioTrack?.onFocusChangeListener = ZoomFocusListener(tvAudioTrack, activity, 1.06f)
            tvVideoTrack?.onFocusChangeListener = ZoomFocusListener(tvVideoTrack, activity, 1.06f)
            tvSubtitleTrack?.onFocusChangeListener =
                ZoomFocusListener(tvSubtitleTrack, activity, 1.06f)
            tvClose?.onFocusChangeListener = ZoomFocusListener(tvClose, activity, 1.06f)

            // The menu is not shown once the activity is finishing, since its window is going
            // away.
            if (!activity.isFinishing) {
                alertDialog.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Opens an ExoPlayer TrackSelectionView for one kind of track. trackType must be exactly
     * "audio", "video" or "subtitle" to match a renderer.
     */
    @JvmStatic
    fun showTrackSelectionDialog(
        activity: Activity,
        title: String,
        trackType: String,
        trackSelector: DefaultTrackSelector?,
        trackSource: TrackSource?
    ) {
        // Returns without a dialog when trackSelector or its mapped track info is null.
        val mappedTrackInfo = trackSelector?.currentMappedTrackInfo ?: return
        // Renderer 0 is the fallback when no renderer matches trackType.
        var index = 0
        // Only renderers with at least one track group are checked, and each match overwrites
        // index, so the last matching renderer wins. Example: renderers [video, audio, audio], all
        // with tracks, and trackType "audio" give index 2.
        for (rendererIndex in 0 until mappedTrackInfo.rendererCount) {
            val trackGroupArray = mappedTrackInfo.getTrackGroups(rendererIndex)
            if (trackGroupArray.length != 0) {
                // trackSource must be non-null as soon as any renderer has track groups. The
                // thread check runs before the player's renderers are read.
                trackSource!!.verifyApplicationThread()
                // The renderer type comes from trackSource's player at the same index as in the
                // mapped track info, so both lists are assumed to be in the same order.
                val trackInfo = trackSource.playerImpl.renderers[rendererIndex]
                val type = trackInfo.getTrackType()
                var matched = false
                if (type == C.TRACK_TYPE_AUDIO) {
                    if ("audio" == trackType) {
                        matched = true
                    }
                } else if (type == C.TRACK_TYPE_VIDEO) {
                    if ("video" == trackType) {
                        matched = true
                    }
                } else if (type == C.TRACK_TYPE_TEXT) {
                    if ("subtitle" == trackType) {
                        matched = true
                    }
                }
                if (matched) {
                    index = rendererIndex
                }
            }
        }

        // The type of the chosen renderer decides adaptive selection; when nothing matched, this
        // is renderer 0's type.
        val trackType2 = mappedTrackInfo.getRendererType(index)
        // Adaptive selection is allowed for video. For audio it is allowed only when
        // mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO) returns 0.
        val allowAdaptiveSelections =
            trackType2 == C.TRACK_TYPE_VIDEO || (trackType2 == C.TRACK_TYPE_AUDIO && mappedTrackInfo.getTypeSupport(
                C.TRACK_TYPE_VIDEO
            ) == 0)
        val dialog = AlertDialog.Builder(activity)
        val inflater = LayoutInflater.from(dialog.getContext())
        // Inflated without a parent because the dialog attaches the view itself through setView.
        val dialogView = inflater.inflate(R.layout.exo_track_selection_dialog, null as ViewGroup?)
        val trackSelectionView =
            dialogView.findViewById<TrackSelectionView>(R.id.exo_track_selection_view)
        // The selector and renderer index are set before updateViews so the view lists the groups
        // of that renderer.
        trackSelectionView.trackSelector = trackSelector
        trackSelectionView.rendererIndex = index
        trackSelectionView.updateViews()

        // OK hands the view's choice to TrackDialogClickListener; Cancel only closes the dialog.
        val trackDialogClickListener = TrackDialogClickListener(trackSelectionView)
        val positiveButton = dialog.setTitle(title)
            .setView(dialogView)
            .setPositiveButton(android.R.string.ok, trackDialogClickListener)
            .setNegativeButton(android.R.string.cancel, null)
            .create()

        // The pair carries the created dialog and its view. The view also offers a row for
        // disabling the renderer, and adaptive selection follows the flag computed above.
        val pair: Pair<AlertDialog, TrackSelectionView> =
            Pair.create(positiveButton, trackSelectionView)
        (pair.second as TrackSelectionView).setShowDisableOption(true)
        (pair.second as TrackSelectionView).setAllowAdaptiveSelections(allowAdaptiveSelections)
        (pair.first as AlertDialog).show()
    }

    /** Subtitle, audio and video track picker for the VOD player ([IJKPlayerVOD]). */
    @JvmStatic
    fun showSubtitleSettings(context: Context, vod: IJKPlayerVOD?) {
        // These views come from subtitle_layout and are read only once the dialog has a window.
        var subtitlesRadioGroup: RadioGroup
        var audioRadioGroup: RadioGroup
        var videoRadioGroup: RadioGroup
        var noAudioTrack: TextView
        var noSubtitleTrack: TextView
        var noVideoTrack: TextView
        var subtitleSpinnerSize: Spinner

        // The dialog slides in using the bottom-to-top animation style.
        val dialog = Dialog(context)
        val window = dialog.window
        val wmlp = window?.attributes
        wmlp?.windowAnimations = R.style.DialogAnimationBottomToTop
        // The window feature is requested before setContentView, as Android requires features to
        // be set before content is added.
        dialog.requestWindowFeature(1)
        dialog.setContentView(R.layout.subtitle_layout)
        window?.setLayout(-1, -1)
        // The view lookups, the track rows and show all run only when the dialog has a window;
        // otherwise no dialog is shown.
        if (window != null) {
            subtitlesRadioGroup = dialog.findViewById(R.id.subtitle_radio_group)
            audioRadioGroup = dialog.findViewById(R.id.audio_radio_group)
            videoRadioGroup = dialog.findViewById(R.id.video_radio_group)

            noAudioTrack = dialog.findViewById(R.id.tv_no_audio_track)
            noSubtitleTrack = dialog.findViewById(R.id.tv_no_subtitle_track)
            noVideoTrack = dialog.findViewById(R.id.tv_no_video_track)

            subtitleSpinnerSize = dialog.findViewById(R.id.subtitle_font_size)

            // Only the spinner setup is covered by this try; later callbacks of the listener run
            // outside it.
            try {
                // The font size is read under "subtitleFontSize", with 20 used when the prefs or
                // the value are missing.
                val SP = PrefsHolder.prefs
                val subSize = SP?.getInt("subtitleFontSize", 20) ?: 20
                // The spinner's first entry is font size 14.
                val n = subSize - 14
                // Example: the default 20 selects position 6, and a stored 14 selects position 0.
                subtitleSpinnerSize.setSelection(n)
                subtitleSpinnerSize.onItemSelectedListener = object :
                    AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        arg0: AdapterView<*>?,
                        arg1: View?,
                        arg2: Int,
                        arg3: Long
                    ) {
                        // The chosen entry's text is parsed back into an Int, so every spinner
                        // entry must be a plain integer string for toInt to succeed.
                        val selectedValue = java.lang.String.valueOf(subtitleSpinnerSize.selectedItem)
                        val textSizeInt = selectedValue.toInt()
                        // The value is written only when the editor exists; apply stores it
                        // without blocking the UI thread.
                        PrefsHolder.editor?.putInt("subtitleFontSize", textSizeInt)
                        PrefsHolder.editor?.apply()
                    }

                    override fun onNothingSelected(arg0: AdapterView<*>?) {}
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // A null vod throws here; the spinner has already been set up by then.
            val ijkPlayerVOD = vod!!
            // With no media player, the radio groups stay empty and none of the no-track labels
            // are shown.
            val ijkPlayer: IMediaPlayer? = ijkPlayerVOD.mediaPlayer
            if (ijkPlayer != null) {
                // These flags live on the VOD object and persist between openings, so they are
                // reset here to rebuild the Disable rows and the no-track labels from scratch.
                ijkPlayerVOD.hasSubtitleTrack = false
                ijkPlayerVOD.hasAudioTrack = false
                ijkPlayerVOD.hasVideoTrack = false
                ijkPlayerVOD.audioDisableAdded = false
                ijkPlayerVOD.videoDisableAdded = false
                ijkPlayerVOD.subtitleDisableAdded = false
                // The current selections are read for kinds 1, 2 and 3, which the branches below
                // treat as video, audio and subtitle. A result of -1 pre-checks that group's
                // Disable row.
                var selectedVideoTrack = TrackIndexHelper.getSelectedTrack(ijkPlayer, 1)
                var selectedAudioTrack = TrackIndexHelper.getSelectedTrack(ijkPlayer, 2)
                var selectedSubtitleTrack = TrackIndexHelper.getSelectedTrack(ijkPlayer, 3)
                val trackInfo: Array<ITrackInfo>? = ijkPlayer.getTrackInfo()
                // A null or empty track list shows all three no-track labels.
                if (trackInfo == null || trackInfo.isEmpty()) {
                    noVideoTrack.visibility = View.VISIBLE
                    noAudioTrack.visibility = View.VISIBLE
                    noSubtitleTrack.visibility = View.VISIBLE
                } else {
                    // i is incremented before any check, so it equals each track's position in
                    // trackInfo even for skipped tracks, and that position becomes the row id.
                    // Example: tracks [video, audio, subtitle] get ids 0, 1 and 2.
                    var i = -1
                    for (iTrackInfo in trackInfo) {
                        i++
                        val trackType = iTrackInfo.getTrackType()

                        val format = iTrackInfo.getFormat()
                        // Tracks without an IjkMediaFormat, or with a type other than 1, 2 or 3,
                        // add no row.
                        if (format != null && format is IjkMediaFormat) {
                            if (trackType != 1) {
                                if (trackType != 2) {
                                    if (trackType != 3) {
                                        continue
                                    } else {
                                        ijkPlayerVOD.hasSubtitleTrack = true
                                        // Each group gets a single Disable row, added before its
                                        // first real row with a fixed id of its own, tagged "2"
                                        // like the track rows.
                                        if (!ijkPlayerVOD.subtitleDisableAdded) {
                                            ijkPlayerVOD.subtitleDisableAdded = true
                                            val rdbModel = RadioButton(ijkPlayerVOD.activityContext)
                                            rdbModel.text = "Disable"
                                            rdbModel.setTextColor(
                                                ijkPlayerVOD.resources.getColor(
                                                    R.color.colorPrimary
                                                )
                                            )
                                            rdbModel.textSize = 18.0f
                                            rdbModel.id = 111111
                                            rdbModel.setPadding(10, 10, 15, 10)
                                            if (selectedSubtitleTrack == -1) {
                                                rdbModel.isChecked = true
                                                // The group's listener is cleared before a
                                                // pre-checked button is added, because RadioGroup
                                                // reports a checked child added through addView to
                                                // its current listener. Without this, the
                                                // TrackCheckListener installed after an earlier row
                                                // would fire as if the user had chosen.
                                                subtitlesRadioGroup.setOnCheckedChangeListener(null)
                                            }
                                            rdbModel.tag = "2"
                                            subtitlesRadioGroup.addView(rdbModel)
                                        }
                                        val rdbLang = RadioButton(ijkPlayerVOD.activityContext)
                                        // The subtitle label is "position, info", for example "2,
                                        // " followed by the track's inline info.
                                        rdbLang.text = i.toString() + ", " + iTrackInfo.getInfoInline()
                                        rdbLang.setTextColor(ijkPlayerVOD.resources.getColor(R.color.colorPrimary))
                                        rdbLang.textSize = 18.0f
                                        if (i == -1) {
                                            rdbLang.id = 11111
                                        } else {
                                            rdbLang.id = i
                                        }
                                        rdbLang.setPadding(10, 10, 15, 10)
                                        // The row at the currently selected position starts
                                        // checked, again with the listener cleared first.
                                        if (i == selectedSubtitleTrack) {
                                            rdbLang.isChecked = true
                                            subtitlesRadioGroup.setOnCheckedChangeListener(null)
                                        }
                                        rdbLang.tag = "2"
                                        subtitlesRadioGroup.addView(rdbLang)
                                        // The listener is replaced after every row. The one left
                                        // in place carries the selection read when the dialog
                                        // opened and the group code: 2 for subtitles here, 1 for
                                        // audio and 0 for video.
                                        subtitlesRadioGroup.setOnCheckedChangeListener(
                                            TrackCheckListener(
                                                ijkPlayerVOD,
                                                selectedSubtitleTrack,
                                                dialog,
                                                2
                                            )
                                        )
                                    }
                                } else {
                                    // The audio group mirrors the subtitle group, with its own
                                    // Disable id and group code 1.
                                    ijkPlayerVOD.hasAudioTrack = true
                                    if (!ijkPlayerVOD.audioDisableAdded) {
                                        ijkPlayerVOD.audioDisableAdded = true
                                        val rdbModel2 = RadioButton(ijkPlayerVOD.activityContext)
                                        rdbModel2.text = "Disable"
                                        rdbModel2.setTextColor(
                                            ijkPlayerVOD.resources.getColor(
                                                R.color.colorPrimary
                                            )
                                        )
                                        rdbModel2.textSize = 18.0f
                                        rdbModel2.id = 1111111
                                        rdbModel2.setPadding(10, 10, 15, 10)
                                        if (selectedAudioTrack == -1) {
                                            rdbModel2.isChecked = true
                                            audioRadioGroup.setOnCheckedChangeListener(null)
                                        }
                                        rdbModel2.tag = "2"
                                        audioRadioGroup.addView(rdbModel2)
                                    }
                                    val language = iTrackInfo.getLanguage()
                                    val rdbLang2 = RadioButton(ijkPlayerVOD.activityContext)
                                    // The audio label adds the language, or "und" when it is
                                    // empty, for example "1, <info>, und".
                                    rdbLang2.text = i.toString() + ", " + iTrackInfo.getInfoInline() + ", " + (if (TextUtils.isEmpty(
                                            language
                                        )
                                    ) "und"
                                    else language)
                                    rdbLang2.setTextColor(ijkPlayerVOD.resources.getColor(R.color.colorPrimary))
                                    rdbLang2.textSize = 18.0f
                                    if (i == -1) {
                                        rdbLang2.id = 1111
                                    } else {
                                        rdbLang2.id = i
                                    }
                                    rdbLang2.setPadding(10, 10, 15, 10)
                                    if (i == selectedAudioTrack) {
                                        rdbLang2.isChecked = true
                                        audioRadioGroup.setOnCheckedChangeListener(null)
                                    }
                                    rdbLang2.tag = "2"
                                    audioRadioGroup.addView(rdbLang2)
                                    audioRadioGroup.setOnCheckedChangeListener(
                                        TrackCheckListener(
                                            ijkPlayerVOD,
                                            selectedAudioTrack,
                                            dialog,
                                            1
                                        )
                                    )
                                }
                            } else {
                                // The video group mirrors the others, with its own Disable id and
                                // group code 0.
                                ijkPlayerVOD.hasVideoTrack = true
                                if (!ijkPlayerVOD.videoDisableAdded) {
                                    ijkPlayerVOD.videoDisableAdded = true
                                    val rdbModel3 = RadioButton(ijkPlayerVOD.activityContext)
                                    rdbModel3.text = "Disable"
                                    rdbModel3.setTextColor(
                                        ijkPlayerVOD.resources.getColor(
                                            R.color.colorPrimary
                                        )
                                    )
                                    rdbModel3.textSize = 18.0f
                                    rdbModel3.id = 11111111
                                    rdbModel3.setPadding(10, 10, 15, 10)
                                    if (selectedVideoTrack == -1) {
                                        rdbModel3.isChecked = true
                                        videoRadioGroup.setOnCheckedChangeListener(null)
                                    }
                                    rdbModel3.tag = "2"
                                    videoRadioGroup.addView(rdbModel3)
                                }
                                // The video row is labelled the same way as a subtitle row,
                                // without a language.
                                val rdbLang3 = RadioButton(ijkPlayerVOD.activityContext)
                                iTrackInfo.getInfoInline()
                                rdbLang3.text = i.toString() + ", " + iTrackInfo.getInfoInline()
                                if (i == -1) {
                                    rdbLang3.id = 111
                                } else {
                                    rdbLang3.id = i
                                }
                                rdbLang3.setTextColor(ijkPlayerVOD.resources.getColor(R.color.colorPrimary))
                                rdbLang3.textSize = 18.0f
                                rdbLang3.setPadding(10, 10, 15, 10)
                                if (i == selectedVideoTrack) {
                                    rdbLang3.isChecked = true
                                    videoRadioGroup.setOnCheckedChangeListener(null)
                                }
                                rdbLang3.tag = "2"
                                videoRadioGroup.addView(rdbLang3)
                                videoRadioGroup.setOnCheckedChangeListener(
                                    TrackCheckListener(
                                        ijkPlayerVOD,
                                        selectedVideoTrack,
                                        dialog,
                                        0
                                    )
                                )
                            }
                        }
                    }
                    // After the loop, any group that got no row shows its no-track label.
                    if (!ijkPlayerVOD.hasVideoTrack) {
                        noVideoTrack.visibility = View.VISIBLE
                    }
                    if (!ijkPlayerVOD.hasAudioTrack) {
                        noAudioTrack.visibility = View.VISIBLE
                    }
                    if (!ijkPlayerVOD.hasSubtitleTrack) {
                        noSubtitleTrack.visibility = View.VISIBLE
                    }
                }
            }

            // The transparent background leaves only the layout's own drawing visible.
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // The dialog is shown only after every row and listener is in place.
            dialog.show()
        }
    }
}
