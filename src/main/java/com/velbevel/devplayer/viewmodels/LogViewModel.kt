/*
 * Runs a login that tries each server address stored in profileModel.p3 in turn until one works or
 * none are left. tryLogin takes the address at currentIndex, stops early when a multi-user profile
 * already exists, and enqueues an authenticate call. The call's callback either records the login
 * or calls tryLogin again with the next index. Results reach the screen only through the LiveData
 * fields, and the loading dialog is dismissed wherever an attempt ends.
 */
package com.velbevel.devplayer.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import app.callbacks.LoginCallback
import app.core.ApiClient
import app.core.AppUtils
import app.core.LoadingDialog
import app.core.XtreamLoginCallback
import app.listeners.ToastUtils
import app.query.MultiUserDatabase
import app.query.PrefsHolder
import com.velbevel.devplayer.models.MultiUserDBModel
import com.velbevel.super4k.R

class LogViewModel : ViewModel(), LifecycleObserver {
    /**
     * Index of the address now being tried. tryLogin only ever increments it, so a caller must
     * reset it to 0 to start again from the first address.
     */
    var currentIndex = 0

    var profileModel = MultiUserDBModel()

    val stateData = MutableLiveData<Int>()
    val loginResultData = MutableLiveData<Boolean>()
    val messageResData = MutableLiveData<Int>()
    val loadingStateData = MutableLiveData<Boolean>()

    init {
        MutableLiveData<Any>()
    }

    fun tryLogin(isMultiUser: Boolean) {
        val strUrl = AppUtils.splitValues(profileModel.p3)

        // This branch runs only while currentIndex points inside the list. An index past the end,
        // or an empty list, posts the validation message instead.
        if (strUrl.size > currentIndex) {
            val value = strUrl[currentIndex]
            // p3 is cut down to the single chosen address here, so the whole list has to be
            // rebuilt before any retry.
            profileModel.p3 = AppUtils.transformValue(value)
            profileModel.type = "xtream code api"

            if (isMultiUser) {
                if (MultiUserDatabase.getInstance().userExists(profileModel)) {
                    messageResData.postValue(R.string.profile_exist)
                    LoadingDialog.dismissLoading()
                    return
                }
            }

            val loginCallback = object : LoginCallback {
                override fun onSuccess() {
                    LoadingDialog.dismissLoading()
                    // The posted value is the mode, not a success flag: true for a multi-user
                    // login and false for a single-user login.
                    loginResultData.postValue(isMultiUser)
                    if (isMultiUser) {
                        MultiUserDatabase.getInstance().addUser(profileModel)
                    } else {
                        // If editor is null, the flag is not saved.
                        PrefsHolder.editor?.putBoolean("userLogin", true)
                        PrefsHolder.editor?.apply()
                    }
                }

                override fun onError(errorMessage: String?) {
                    // Try the next server address until none are left
                    if (strUrl.size - 1 == currentIndex) {
                        LoadingDialog.dismissLoading()
                        errorMessage?.takeIf { it.isNotEmpty() }?.let {
                            ToastUtils.showToast(it, 3000, 3)
                        }
                    } else {
                        // Restores p3 to the full address list joined by commas before retrying.
                        // For example, with three addresses, failures at index 0 and 1 advance the
                        // index, and a failure at index 2 ends the attempt with a toast.
                        profileModel.p3 = strUrl.joinToString(",")
                        currentIndex++
                        tryLogin(isMultiUser)
                    }
                }
            }

            try {
                val apiService = ApiClient.createService(profileModel.p3)
                val call = apiService?.authenticate(profileModel.p1, profileModel.p2)

                call?.enqueue(XtreamLoginCallback(isMultiUser, profileModel, loginCallback))

            } catch (e: Exception) {
                e.printStackTrace()
                // A thrown exception goes through the same retry path as a failed call, so it also
                // moves on to the next address.
                loginCallback.onError("Something went wrong, Please try again")
            }
        } else {
            LoadingDialog.dismissLoading()
            messageResData.postValue(R.string.validation_un_pw_error)
        }
    }
}
