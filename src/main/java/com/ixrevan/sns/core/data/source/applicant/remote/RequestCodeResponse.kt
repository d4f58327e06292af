/*
 * Holds the answer to a verification code call as a Parcelable, so it can travel in a Bundle or
 * Intent; Status maps the status text onto a fixed set with UNKNOWN as the fallback.
 */
package com.ixrevan.sns.core.data.source.applicant.remote

import android.os.Parcel
import android.os.Parcelable

/**
 * The backend's answer to sending or checking a verification code.
 */
data class RequestCodeResponse(
    val id: String?,
    val status: String?,
    val identifierType: String?,
    val identifier: String?,
    val timeToResendInSec: Long?,
    val verificationCodeLength: Int?,
) : Parcelable {

    /**
     * Reads fields in the order writeToParcel writes them. The two numbers go through readValue so
     * that a null survives, which readLong or readInt could not give.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Long::class.java.classLoader) as Long?,
        parcel.readValue(Int::class.java.classLoader) as Int?,
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(status)
        parcel.writeString(identifierType)
        parcel.writeString(identifier)
        parcel.writeValue(timeToResendInSec)
        parcel.writeValue(verificationCodeLength)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<RequestCodeResponse> {
        override fun createFromParcel(parcel: Parcel) = RequestCodeResponse(parcel)
        override fun newArray(size: Int) = arrayOfNulls<RequestCodeResponse>(size)
    }
}

/**
 * For example, "VERIFIED" gives VERIFIED, while null or "verified" gives UNKNOWN, since names
 * match case by case.
 */
enum class Status {
    CREATED, RETRY, VERIFIED, REJECTED, UNKNOWN;

    companion object {
        /** The entry named by the backend's status text, UNKNOWN for any other. */
        fun valueOf(value: String?): Status = values().firstOrNull { it.name == value } ?: UNKNOWN
    }
}
