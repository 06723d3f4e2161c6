package app.tracks

import android.app.Dialog
import android.widget.RadioGroup
import com.velbevel.devplayer.player.myplayer.widget.media.IJKPlayerVOD
import tv.danmaku.ijk.media.player.IjkMediaPlayer

/**
 * A row checked in one group of the IJK track dialog (group 2 subtitles, 1 audio, 0 video): the
 * group's "Disable" row (ids 111111, 1111111, 11111111) deselects the track that was selected when
 * the dialog opened; a track row selects that track. The dialog then closes.
 */
class TrackCheckListener(
    private val vod: IJKPlayerVOD,
    private val selectedTrack: Int,
    private val dialog: Dialog,
    private val group: Int
) : RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(radioGroup: RadioGroup, checkedId: Int) {
        val player = vod.mediaPlayer as? IjkMediaPlayer
        if (player != null) {
            if (checkedId == 111111 || checkedId == 1111111 || checkedId == 11111111) {
                if (selectedTrack >= 0) player.deselectTrack(selectedTrack)
            } else {
                player.selectTrack(checkedId)
            }
        }
        dialog.dismiss()
    }
}
