package com.ixrevan.sns.presentation.screen.questionnary

import android.os.Parcel
import android.os.Parcelable
import com.ixrevan.sns.core.data.model.AppConfig
import com.ixrevan.sns.core.data.model.DocumentPickerResult
import com.ixrevan.sns.core.domain.CountryResultData

/**
 * The config and the countries that the phone and country items offer.
 */
data class CountriesData(val appConfig: AppConfig, val countriesData: CountryResultData) : Parcelable {

    private constructor(parcel: Parcel) : this(
        AppConfig.createFromParcel(parcel),
        CountryResultData.createFromParcel(parcel),
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        appConfig.writeToParcel(parcel, flags)
        countriesData.writeToParcel(parcel, flags)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<CountriesData> {
        override fun createFromParcel(parcel: Parcel) = CountriesData(parcel)
        override fun newArray(size: Int) = arrayOfNulls<CountriesData>(size)
    }
}

/** The files uploaded for the item [itemId]. */
data class UploadResult(val itemId: String, val uploadedResults: List<DocumentPickerResult>)

/** The files deleted from the item [itemId]. */
data class DeleteResult(val itemId: String, val deletedFileIds: List<String>)
