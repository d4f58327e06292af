/*
 * Carries the countries to offer and the preselected code as a Parcelable, so it can be passed in
 * a Bundle; the map may be null.
 */
package com.ixrevan.sns.core.domain

import android.os.Parcel
import android.os.Parcelable

/**
 * The countries to offer, code to name, and the preselected one.
 */
data class CountryResultData(
    val countriesMap: Map<String, String>?,
    val currentCountryKey: String?,
) : Parcelable {

    /**
     * Reads the map and then the code, the order in which writeToParcel writes them; the unchecked
     * cast relies on only string pairs having been written.
     */
    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    private constructor(parcel: Parcel) : this(
        parcel.readHashMap(CountryResultData::class.java.classLoader) as Map<String, String>?,
        parcel.readString(),
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeMap(countriesMap)
        parcel.writeString(currentCountryKey)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<CountryResultData> {
        override fun createFromParcel(parcel: Parcel) = CountryResultData(parcel)
        override fun newArray(size: Int) = arrayOfNulls<CountryResultData>(size)
    }
}
