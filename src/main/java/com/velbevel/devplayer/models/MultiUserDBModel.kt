package com.velbevel.devplayer.models

import android.os.Parcel
import android.os.Parcelable

/**
 * A saved account (row of multi_users): p1 is the username, p2 the password and p3 the server
 * URL (or playlist URL for the m3u login type).
 */
class MultiUserDBModel() : Parcelable {
    var userid: String? = null

    var name: String = ""

    var p1: String = ""

    var p2: String = ""

    var p3: String = ""

    var type: String? = null

    constructor(parcel: Parcel) : this() {
        userid = parcel.readString()
        name = parcel.readString() ?: ""
        p1 = parcel.readString() ?: ""
        p2 = parcel.readString() ?: ""
        p3 = parcel.readString() ?: ""
        type = parcel.readString()
    }

    // The write order must match the read order of the Parcel constructor.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(userid)
        parcel.writeString(name)
        parcel.writeString(p1)
        parcel.writeString(p2)
        parcel.writeString(p3)
        parcel.writeString(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MultiUserDBModel> {
        override fun createFromParcel(parcel: Parcel): MultiUserDBModel {
            return MultiUserDBModel(parcel)
        }

        override fun newArray(size: Int): Array<MultiUserDBModel?> {
            return arrayOfNulls(size)
        }
    }
}
