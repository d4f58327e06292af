/*
 * ValueItem wraps a single string that Gson reads from the JSON key "value", and it defaults to an
 * empty string. Its parcel layout is that one string alone.
 */
package com.ixrevan.sns.core.data.source.applicant.remote

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ValueItem(
    @SerializedName("value")
    var value: String? = ""
) : Parcelable {
    /**
     * The constructor reads back the lone string that writeToParcel writes, so a null value comes
     * back as null.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(value)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ValueItem> {
        override fun createFromParcel(parcel: Parcel): ValueItem {
            return ValueItem(parcel)
        }

        override fun newArray(size: Int): Array<ValueItem?> {
            return arrayOfNulls(size)
        }
    }
}
