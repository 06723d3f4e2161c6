/*
 * Wraps one boolean under the JSON key booleanValue so Gson can map it. It is parceled as a single
 * byte and compared by value.
 */
package com.velbevel.devplayer.firebase.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class BooleanValue() : Parcelable {
    @SerializedName("booleanValue")
    var booleanValue: Boolean = false

    constructor(parcel: Parcel) : this() {
        // Any nonzero byte reads as true, which covers the 1 or 0 that writeToParcel writes.
        booleanValue = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(if (booleanValue) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BooleanValue) return false

        if (booleanValue != other.booleanValue) return false

        return true
    }

    override fun hashCode(): Int {
        // True hashes to 1 and false to 0. Fields.hashCode folds this result into its own hash.
        return if (booleanValue) 1 else 0
    }

    override fun toString(): String {
        return "BooleanValue(booleanValue=$booleanValue)"
    }

    companion object CREATOR : Parcelable.Creator<BooleanValue> {
        override fun createFromParcel(parcel: Parcel): BooleanValue {
            return BooleanValue(parcel)
        }

        override fun newArray(size: Int): Array<BooleanValue?> {
            return arrayOfNulls(size)
        }
    }
}
