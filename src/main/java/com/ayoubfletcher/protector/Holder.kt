/*
 * The native library loads as the companion initializes, before the native init is called.
 */
package com.ayoubfletcher.protector

import android.content.Context

class Holder {
    companion object {
        val instance: Holder by lazy { Holder() }

        init {
            System.loadLibrary("library")
        }
    }

    external fun init(context: Context)
}
