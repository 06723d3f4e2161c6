/*
 * Wraps one nullable String under the JSON key stringValue for Gson. It is parceled with
 * writeString and readString, which keep null as null.
 */
package com.velbevel.devplayer.firebase.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class StringValue() : Parcelable {
    @SerializedName("stringValue")
    var stringValue: String? = null

    constructor(parcel: Parcel) : this() {
        stringValue = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(stringValue)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Two wrappers are equal exactly when their strings are equal, including when both are null.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StringValue) return false

        if (stringValue != other.stringValue) return false

        return true
    }

    override fun hashCode(): Int {
        // A null string hashes to 0, the same value a null StringValue field contributes in
        // Fields.hashCode.
        return stringValue?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "StringValue(stringValue=$stringValue)"
    }

    companion object CREATOR : Parcelable.Creator<StringValue> {
        override fun createFromParcel(parcel: Parcel): StringValue {
            return StringValue(parcel)
        }

        override fun newArray(size: Int): Array<StringValue?> {
            return arrayOfNulls(size)
        }
    }
}
