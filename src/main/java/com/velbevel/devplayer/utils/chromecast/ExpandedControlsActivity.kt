package com.velbevel.devplayer.utils.chromecast

import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.cast.framework.CastContext
import com.velbevel.super4k.R

/**
 * The full-screen controller opened once a cast load reports its first status: it names the
 * title playing on the current Cast session, or says it is still loading.
 */
class ExpandedControlsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val titleView = TextView(this)
        titleView.gravity = Gravity.CENTER
        setContentView(titleView)
        val info = try {
            CastContext.getSharedInstance(this).sessionManager.currentCastSession?.remoteMediaClient?.mediaInfo
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        titleView.text = info?.metadata?.getString("com.google.android.gms.cast.metadata.TITLE")
            ?: getString(R.string.cast_expanded_controller_loading)
    }
}
