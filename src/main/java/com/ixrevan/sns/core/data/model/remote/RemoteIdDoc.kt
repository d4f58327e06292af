package com.ixrevan.sns.core.data.model.remote

/**
 * An uploaded document image as the backend knows it.
 */
data class RemoteIdDoc(
    var imageId: String? = null,
    val idDocType: String? = null,
    val country: String? = null,
    val fileName: String? = null,
    val mimeType: String? = null,
    val idDocSubType: String? = null,
    val addedDate: String? = null,
)
