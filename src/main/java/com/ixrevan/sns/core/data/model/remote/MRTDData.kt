/*
 * Holds a Gson-mapped payload with an image id, country, document type and a list of string data.
 */
package com.ixrevan.sns.core.data.model.remote

import com.google.gson.annotations.SerializedName

internal data class MRTDData(
    @SerializedName("imageId")
    val imageId: String,
    @SerializedName("country")
    val country: String,
    @SerializedName("idDocType")
    val idDocType: String,
    @SerializedName("data")
    val data: List<String>,
)
