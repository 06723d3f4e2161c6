/*
 * Groups the typed value wrappers of one record: seven StringValue, two BooleanValue and one
 * IntegerValue. Each is nullable and bound to a JSON key through SerializedName. Each wrapper is
 * parceled with writeParcelable and rebuilt in CREATOR, so the write and read sequences must list
 * the fields in the same order. Equality and hashing compare every wrapper by value.
 */
package com.velbevel.devplayer.firebase.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Every parameter defaults to null, so Fields() is a valid empty record, and a key absent from the
 * JSON stays null. Two keys differ from their property names: pName maps to p_name, and
 * isImmediateUpdate maps to the capitalised IsImmediateUpdate.
 */
class Fields(
    @SerializedName("status")
    var status: StringValue? = null,

    @SerializedName("p_name")
    var pName: StringValue? = null,

    @SerializedName("pEnd")
    var pEnd: StringValue? = null,

    @SerializedName("p3")
    var p3: StringValue? = null,

    @SerializedName("mobAdId")
    var mobAdId: StringValue? = null,

    @SerializedName("fbAdId")
    var fbAdId: StringValue? = null,

    @SerializedName("app_sort")
    var appSort: StringValue? = null,

    @SerializedName("isGoogleLol")
    var isGoogleLol: BooleanValue? = null,

    @SerializedName("isMediation")
    var isMediation: BooleanValue? = null,

    @SerializedName("IsImmediateUpdate")
    var isImmediateUpdate: IntegerValue? = null
) : Parcelable {

    /**
     * writeParcelable writes the class name before each wrapper, or a null marker for a null
     * field, so nulls survive the round trip. The order of these writes is the order
     * createFromParcel reads them back.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(status, flags)
        parcel.writeParcelable(pName, flags)
        parcel.writeParcelable(pEnd, flags)
        parcel.writeParcelable(p3, flags)
        parcel.writeParcelable(mobAdId, flags)
        parcel.writeParcelable(fbAdId, flags)
        parcel.writeParcelable(appSort, flags)
        parcel.writeParcelable(isGoogleLol, flags)
        parcel.writeParcelable(isMediation, flags)
        parcel.writeParcelable(isImmediateUpdate, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Fields) return false

        if (status != other.status) return false
        if (pName != other.pName) return false
        if (pEnd != other.pEnd) return false
        if (p3 != other.p3) return false
        if (mobAdId != other.mobAdId) return false
        if (fbAdId != other.fbAdId) return false
        if (appSort != other.appSort) return false
        if (isGoogleLol != other.isGoogleLol) return false
        if (isMediation != other.isMediation) return false
        if (isImmediateUpdate != other.isImmediateUpdate) return false

        return true
    }

    override fun hashCode(): Int {
        // This is the usual fold with multiplier 31 and 0 for nulls. For example, if only
        // isGoogleLol is set, to true, its 1 is multiplied by 31 once for each of the two later
        // fields, giving 961.
        var result = status?.hashCode() ?: 0
        result = 31 * result + (pName?.hashCode() ?: 0)
        result = 31 * result + (pEnd?.hashCode() ?: 0)
        result = 31 * result + (p3?.hashCode() ?: 0)
        result = 31 * result + (mobAdId?.hashCode() ?: 0)
        result = 31 * result + (fbAdId?.hashCode() ?: 0)
        result = 31 * result + (appSort?.hashCode() ?: 0)
        result = 31 * result + (isGoogleLol?.hashCode() ?: 0)
        result = 31 * result + (isMediation?.hashCode() ?: 0)
        result = 31 * result + (isImmediateUpdate?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Fields(status=$status, pName=$pName, pEnd=$pEnd, p3=$p3, mobAdId=$mobAdId, fbAdId=$fbAdId, appSort=$appSort, isGoogleLol=$isGoogleLol, isMediation=$isMediation, IsImmediateUpdate=$isImmediateUpdate)"
    }

    companion object CREATOR : Parcelable.Creator<Fields> {
        override fun createFromParcel(parcel: Parcel): Fields {
            // Each read passes the wrapper's own class loader so the parcel can create it.
            // Swapping two of these lines, even two of the same type, would put values into the
            // wrong fields.
            val status = parcel.readParcelable<StringValue>(StringValue::class.java.classLoader)
            val pName = parcel.readParcelable<StringValue>(StringValue::class.java.classLoader)
            val pEnd = parcel.readParcelable<StringValue>(StringValue::class.java.classLoader)
            val p3 = parcel.readParcelable<StringValue>(StringValue::class.java.classLoader)
            val mobAdId = parcel.readParcelable<StringValue>(StringValue::class.java.classLoader)
            val fbAdId = parcel.readParcelable<StringValue>(StringValue::class.java.classLoader)
            val appSort = parcel.readParcelable<StringValue>(StringValue::class.java.classLoader)
            val isGoogleLol = parcel.readParcelable<BooleanValue>(BooleanValue::class.java.classLoader)
            val isMediation = parcel.readParcelable<BooleanValue>(BooleanValue::class.java.classLoader)
            val isImmediateUpdate = parcel.readParcelable<IntegerValue>(IntegerValue::class.java.classLoader)
            return Fields(
                status, pName, pEnd, p3, mobAdId, fbAdId, appSort,
                isGoogleLol, isMediation, isImmediateUpdate
            )
        }

        override fun newArray(size: Int): Array<Fields?> {
            return arrayOfNulls(size)
        }
    }
}
