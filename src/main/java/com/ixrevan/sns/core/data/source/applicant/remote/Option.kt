/*
 * Holds one selectable choice as a value and a display title, read from JSON by Gson. It is
 * parcelled as two strings in a fixed order.
 */
package com.ixrevan.sns.core.data.source.applicant.remote

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Option(
    @SerializedName("value")
    val value: String?,
    @SerializedName("title")
    val title: String?
) : Parcelable {
    /**
     * Gives the title, or an empty string when the title is null, so string conversion shows
     * readable text.
     */
    override fun toString(): String {
        return title ?: ""
    }

    /**
     * Reads value and then title, mirroring writeToParcel. Item relies on this to read each option
     * it embeds in its own parcel.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(value)
        parcel.writeString(title)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Option> {
        override fun createFromParcel(parcel: Parcel): Option {
            return Option(parcel)
        }

        override fun newArray(size: Int): Array<Option?> {
            return arrayOfNulls(size)
        }
    }
}
