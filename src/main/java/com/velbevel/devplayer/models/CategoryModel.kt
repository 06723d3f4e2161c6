package com.velbevel.devplayer.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * One category. Gson fills id and name from the server's category lists; the other properties are
 * set by the app (type from the table it is stored in, count of its streams, parental lock,
 * selection in a list). Java
 * callers read and write the properties as fields.
 */
class CategoryModel() : Parcelable {
    @JvmField
    @SerializedName("category_id")
    var categoryId: String? = null

    @JvmField
    @SerializedName("category_name")
    var categoryName: String? = null

    @JvmField
    var categoryType: String? = null

    @JvmField
    var userId: String? = null

    @JvmField
    var password: String? = null

    @JvmField
    var count: Int = 0

    @JvmField
    var locked: Boolean = false

    @JvmField
    var isSelected: Boolean = false

    constructor(parcel: Parcel) : this() {
        categoryId = parcel.readString()
        categoryName = parcel.readString()
        categoryType = parcel.readString()
        userId = parcel.readString()
        password = parcel.readString()
        count = parcel.readInt()
        locked = parcel.readByte() != 0.toByte()
        isSelected = parcel.readByte() != 0.toByte()
    }

    // The write order must match the read order of the Parcel constructor.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(categoryId)
        parcel.writeString(categoryName)
        parcel.writeString(categoryType)
        parcel.writeString(userId)
        parcel.writeString(password)
        parcel.writeInt(count)
        parcel.writeByte(if (locked) 1 else 0)
        parcel.writeByte(if (isSelected) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CategoryModel> {
        override fun createFromParcel(parcel: Parcel): CategoryModel {
            return CategoryModel(parcel)
        }

        override fun newArray(size: Int): Array<CategoryModel?> {
            return arrayOfNulls(size)
        }
    }
}
