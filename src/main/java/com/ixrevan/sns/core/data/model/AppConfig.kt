package com.ixrevan.sns.core.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixrevan.sns.core.data.model.remote.Mask

enum class FlowType { Standalone }

enum class FlowActionType { None }

/**
 * The resolved configuration of a flow. [sdkDict] is the flow's strings dictionary; the JSON
 * texts keep the backend's documents-by-country and UI settings as sent.
 */
data class AppConfig(
    val applicantId: String,
    val isSandbox: Boolean,
    val isFinished: Boolean,
    val flowType: FlowType,
    val flowName: String?,
    val idDocSetType: String?,
    val actionId: String?,
    val actionType: FlowActionType,
    val faceLivenessLic: String,
    val facemapPublicKey: String,
    val sdkDict: Map<String, String>?,
    val documentsByCountriesJson: String?,
    val uiConfJson: String?,
    val phoneCountryCodeWithMasks: Map<String, Mask>?,
    val initMetadata: Map<String, String>?
) : Parcelable {

    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    private constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        FlowType.valueOf(parcel.readString()!!),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        FlowActionType.valueOf(parcel.readString()!!),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readHashMap(AppConfig::class.java.classLoader) as Map<String, String>?,
        parcel.readString(),
        parcel.readString(),
        parcel.readHashMap(AppConfig::class.java.classLoader) as Map<String, Mask>?,
        parcel.readHashMap(AppConfig::class.java.classLoader) as Map<String, String>?,
    )

    // Write order must match the read order of the Parcel constructor.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(applicantId)
        parcel.writeInt(if (isSandbox) 1 else 0)
        parcel.writeInt(if (isFinished) 1 else 0)
        parcel.writeString(flowType.name)
        parcel.writeString(flowName)
        parcel.writeString(idDocSetType)
        parcel.writeString(actionId)
        parcel.writeString(actionType.name)
        parcel.writeString(faceLivenessLic)
        parcel.writeString(facemapPublicKey)
        parcel.writeMap(sdkDict)
        parcel.writeString(documentsByCountriesJson)
        parcel.writeString(uiConfJson)
        parcel.writeMap(phoneCountryCodeWithMasks)
        parcel.writeMap(initMetadata)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<AppConfig> {
        override fun createFromParcel(parcel: Parcel) = AppConfig(parcel)
        override fun newArray(size: Int) = arrayOfNulls<AppConfig>(size)

        /**
         * Strings dictionary keys that name a country: "sns_country_DE" holds the name of DE.
         */
        const val COUNTRY_KEY_PREFIX = "sns_country_"
    }
}

/**
 * The countries of the flow, code to name, from its strings dictionary; null when it names none.
 */
fun AppConfig.getCountries(): Map<String, String>? = sdkDict
    ?.filterKeys { it.startsWith(AppConfig.COUNTRY_KEY_PREFIX) }
    ?.mapKeys { it.key.removePrefix(AppConfig.COUNTRY_KEY_PREFIX) }
    ?.takeIf { it.isNotEmpty() }

/**
 * Country code to the documents it takes, as the backend sent it.
 */
fun AppConfig.documentsByCountries(gson: Gson): Map<String, Any?>? =
    documentsByCountriesJson?.let { gson.fromJson(it, object : TypeToken<Map<String, Any?>>() {}.type) }
