/*
 * Wraps one nullable Int under the JSON key integerValue for Gson. It is parceled with writeValue
 * so that null survives the round trip, and it is compared by value.
 */
package com.velbevel.devplayer.firebase.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class IntegerValue() : Parcelable {
    @SerializedName("integerValue")
    var integerValue: Int? = 0

    constructor(parcel: Parcel) : this() {
        // The safe cast turns anything that is not an Int into null instead of throwing.
        integerValue = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(integerValue)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is IntegerValue) return false

        if (integerValue != other.integerValue) return false

        return true
    }

    override fun hashCode(): Int {
        // Null and 0 both hash to 0, even though they are not equal.
        return integerValue ?: 0
    }

    override fun toString(): String {
        return "IntegerValue(integerValue=$integerValue)"
    }

    companion object CREATOR : Parcelable.Creator<IntegerValue> {
        override fun createFromParcel(parcel: Parcel): IntegerValue {
            return IntegerValue(parcel)
        }

        override fun newArray(size: Int): Array<IntegerValue?> {
            return arrayOfNulls(size)
        }
    }
}
