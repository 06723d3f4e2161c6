package com.velbevel.devplayer.utils

import android.content.Context
import androidx.work.WorkerParameters

/** The second start-up request to the licence service; see P3. */
class P4(context: Context, params: WorkerParameters) : P3(context, params)
