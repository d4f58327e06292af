/*
 * ValuesItem holds a list of strings that Gson reads from the JSON key "values", although the
 * Kotlin property is named value. The list is parcelled with writeStringList and rebuilt with
 * createStringArrayList, so both sides share the Android string-list layout.
 */
package com.ixrevan.sns.core.data.source.applicant.remote

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ValuesItem(
    @SerializedName("values")
    var value: List<String>? = emptyList()
) : Parcelable {
    private constructor(parcel: Parcel) : this(
        parcel.createStringArrayList(),
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringList(value)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ValuesItem> {
        override fun createFromParcel(parcel: Parcel): ValuesItem {
            return ValuesItem(parcel)
        }

        override fun newArray(size: Int): Array<ValuesItem?> {
            return arrayOfNulls(size)
        }
    }
}
