/*
 * Wraps each ApplicantService call in apiCall, so failures reach callers as SNSException subtypes,
 * and builds the request bodies from plain arguments.
 */
package com.ixrevan.sns.core.data.source.applicant

import com.ixrevan.sns.core.data.source.apiCall
import com.ixrevan.sns.core.data.source.applicant.remote.QuestionnaireSubmitModel
import java.io.File
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.asRequestBody

class ApplicantRepository internal constructor(private val remote: ApplicantService) {

    /**
     * The body map uses identifierType and identifier as its keys.
     */
    suspend fun requestCode(identifierType: String, identifier: String) =
        apiCall { remote.requestCode(mapOf("identifierType" to identifierType, "identifier" to identifier)) }

    suspend fun checkCode(verificationId: String, code: String) =
        apiCall { remote.checkCode(verificationId, mapOf("code" to code)) }

    suspend fun getQuestionnaire() = apiCall { remote.getQuestionnaire() }

    suspend fun submitQuestionnaire(model: QuestionnaireSubmitModel) = apiCall { remote.submitQuestionnaire(model) }

    /**
     * The file is sent as a raw octet-stream body, while the document type, id-doc type and
     * country go in the query; Retrofit leaves a null country out of the URL.
     */
    suspend fun uploadImage(docType: String, idDocType: String, country: String?, file: File) = apiCall {
        remote.uploadImage(docType, idDocType, country, file.asRequestBody("application/octet-stream".toMediaType()))
    }

    suspend fun deleteImage(imageId: String) = apiCall { remote.deleteImage(imageId) }
}
