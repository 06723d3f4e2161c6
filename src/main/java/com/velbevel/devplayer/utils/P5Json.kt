package com.velbevel.devplayer.utils

import android.content.Context
import androidx.work.WorkerParameters
import app.query.PrefsHolder

/**
 * Enqueued at each start until "p5Check" is set: asks the licence service and sets "p5Check" once
 * the service has answered.
 */
class P5Json(context: Context, params: WorkerParameters) : P3(context, params) {

    override fun doWork(): Result {
        if (fetchClientUser() != null) {
            PrefsHolder.editor?.putBoolean("p5Check", true)?.apply()
        }
        return Result.success()
    }
}
