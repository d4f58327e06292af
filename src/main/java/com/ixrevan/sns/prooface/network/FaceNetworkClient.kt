package com.ixrevan.sns.prooface.network

import com.google.gson.Gson
import com.ixrevan.sns.core.Session
import com.ixrevan.sns.core.TokenProvider
import com.ixrevan.sns.core.data.model.SNSException
import com.ixrevan.sns.core.data.model.remote.RemoteIdDoc
import com.ixrevan.sns.core.data.source.apiCall
import com.ixrevan.sns.prooface.presentation.DetectionRequestHub
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Sends the captured face to the backend as the applicant's [idDocSetType] image; [okHttpClient]
 * is the ServiceLocator's, which adds the access token to every call.
 */
class FaceNetworkClient(
    private val okHttpClient: OkHttpClient,
    private val idDocSetType: String,
    private val session: Session,
    private val gson: Gson,
    @Suppress("UNUSED_PARAMETER") tokenProvider: TokenProvider,
) {
    /** Uploads the JPEG and gives the backend's image id. */
    suspend fun sendSelfie(baseUrl: String, jpeg: ByteArray): String = apiCall {
        val url = baseUrl.toHttpUrl().newBuilder()
            .addPathSegments("resources/selfie")
            .addQueryParameter("idDocSetType", idDocSetType)
            .addQueryParameter("flowName", session.flowName)
            .build()
        val request = Request.Builder()
            .url(url)
            .post(jpeg.toRequestBody(JPEG))
            .build()
        withContext(Dispatchers.IO) {
            okHttpClient.newCall(request).execute().use { response ->
                val body = response.body?.string()
                if (!response.isSuccessful) throw SNSException.Api(response.code, body)
                gson.fromJson(body, RemoteIdDoc::class.java).imageId ?: throw SNSException.Api(response.code, body)
            }
        }
    }

    private companion object {
        val JPEG = "image/jpeg".toMediaType()
    }
}

/**
 * Keeps the last result of the face step.
 */
class FaceLivenessRepository {
    var lastResult: DetectionRequestHub.Result? = null
}
