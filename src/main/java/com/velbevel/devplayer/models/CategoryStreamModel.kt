/*
 * The category is written first and the stream second, each as a nested Parcelable, and they are
 * read back in that same order. Either can be null, because writeParcelable records a null marker.
 */
package com.velbevel.devplayer.models

import android.os.Parcel
import android.os.Parcelable

/**
 * Carries a stream and its category together in one fragment argument.
 */
class CategoryStreamModel() : Parcelable {
    var categoryModel: CategoryModel? = null

    var streamDataModel: StreamDataModel? = null

    constructor(parcel: Parcel) : this() {
        // Each class's own class loader is passed so the nested object can be created, and the
        // reads must follow the write order.
        categoryModel = parcel.readParcelable(CategoryModel::class.java.classLoader)
        streamDataModel = parcel.readParcelable(StreamDataModel::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(categoryModel, flags)
        parcel.writeParcelable(streamDataModel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CategoryStreamModel> {
        override fun createFromParcel(parcel: Parcel): CategoryStreamModel {
            return CategoryStreamModel(parcel)
        }

        override fun newArray(size: Int): Array<CategoryStreamModel?> {
            return arrayOfNulls(size)
        }
    }
}
