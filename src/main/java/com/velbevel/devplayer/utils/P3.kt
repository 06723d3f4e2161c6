package com.velbevel.devplayer.utils

import android.content.Context
import android.provider.Settings
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.core.ApiClient
import com.velbevel.devplayer.firebase.models.User
import com.velbevel.super4k.R

/**
 * Asks the remote-config / licence service for this device's record (ApiService.getClientUser).
 * A refusal or a network failure leaves every preference as it was.
 */
open class P3(context: Context, params: WorkerParameters) : Worker(context, params) {

    fun fetchClientUser(): User? = try {
        val key = Settings.Secure.getString(applicationContext.contentResolver, Settings.Secure.ANDROID_ID)
        val response = ApiClient.createService(applicationContext.getString(R.string.licence_server_url))
            ?.getClientUser(key)?.execute()
        if (response?.isSuccessful == true) response.body() else null
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }

    override fun doWork(): Result {
        fetchClientUser()
        return Result.success()
    }
}
