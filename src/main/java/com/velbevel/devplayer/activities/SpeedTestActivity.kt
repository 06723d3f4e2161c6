/*
 * Runs a speed test screen: onCreate creates and starts a SpeedTestTaskModel, then routes the test
 * button and the back icon through SpeedTestClickListener, told apart by the codes 0 and 1. The
 * angle fields and the needle animation are public JVM fields for the gauge, and rateToAngle turns
 * a speed into the angle the needle should point to.
 */
package com.velbevel.devplayer.activities

import android.os.Bundle
import android.view.animation.RotateAnimation
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.core.ButtonFocusListener
import app.core.ThemeHelper
import app.listeners.BaseActivity
import app.listeners.SpeedTestClickListener
import app.speedtest.SpeedTestTaskModel
import com.velbevel.super4k.R
import java.util.HashSet

class SpeedTestActivity : BaseActivity() {
    @JvmField var speedTestTask: SpeedTestTaskModel? = null
    var seenHosts: HashSet<String>? = null
    @JvmField var currentAngle: Float = 0f
    @JvmField var targetAngle: Float = 0f
    @JvmField var needleAnimation: RotateAnimation? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ThemeHelper.applyTheme(this)

        setContentView(R.layout.activity_speed_test)

        findViewCached<TextView>(R.id.tv_title)?.text = getString(R.string.speed_test)

        seenHosts = HashSet()
        speedTestTask = SpeedTestTaskModel()
        speedTestTask?.start()

        findViewCached<Button>(R.id.test_button)?.onFocusChangeListener = ButtonFocusListener(
            findViewCached<Button?>(R.id.test_button), this
        )

        findViewCached<Button>(R.id.test_button)?.setOnClickListener(SpeedTestClickListener(this, 0))
        findViewCached<ImageView?>(R.id.ivBack)?.setOnClickListener(SpeedTestClickListener(this, 1))

        hideLayouts(findViewCached(R.id.rl_ads), null)
    }

    // Piecewise linear mapping of a speed value to an angle; values above 100 stay at the maximum, 240
    fun rateToAngle(speed: Double): Int {
        // For example, 0.5 gives 15, 20 gives 90 + 10 * 3 = 120, and 75 gives 180 + 25 * 1.2 =
        // 210; from 10 upward each band starts where the previous one ends (10 gives 90, 30 gives
        // 150, 50 gives 180, 100 gives 240).
        return if (speed <= 1) (speed * 30).toInt()
        else if (speed <= 10) 30 + (speed * 6).toInt()
        else if (speed <= 30) 90 + ((speed - 10) * 3).toInt()
        else if (speed <= 50) 150 + ((speed - 30) * 1.5).toInt()
        else if (speed <= 100) 180 + ((speed - 50) * 1.2).toInt()
        else 240
    }

    companion object{
        const val defaultIndex: Int = 0
    }

}
