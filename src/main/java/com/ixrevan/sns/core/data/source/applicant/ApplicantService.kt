/*
 * Retrofit declarations of the applicant calls: verification codes, the questionnaire, and image
 * upload and deletion. Each path is relative to the base URL, and each request carries the access
 * token header that ServiceLocator's client adds.
 */
package com.ixrevan.sns.core.data.source.applicant

import com.ixrevan.sns.core.data.model.remote.RemoteIdDoc
import com.ixrevan.sns.core.data.source.applicant.remote.BasicResponse
import com.ixrevan.sns.core.data.source.applicant.remote.QuestionnaireResponse
import com.ixrevan.sns.core.data.source.applicant.remote.QuestionnaireSubmitModel
import com.ixrevan.sns.core.data.source.applicant.remote.RequestCodeResponse
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The applicant's questionnaire definition and its saved answers.
 */
data class QuestionnaireData(val questionnaire: QuestionnaireResponse?, val answers: QuestionnaireSubmitModel?)

/**
 * Calls on the applicant of the access token.
 */
interface ApplicantService {
    @POST("resources/verifications")
    suspend fun requestCode(@Body request: Map<String, String>): RequestCodeResponse

    /**
     * {id} is filled from verificationId, and the body carries the code; the answer has the same
     * shape as requestCode's.
     */
    @POST("resources/verifications/{id}/check")
    suspend fun checkCode(@Path("id") verificationId: String, @Body request: Map<String, String>): RequestCodeResponse

    /**
     * Gives the questionnaire and any saved answers together, and either may be null.
     */
    @GET("resources/questionnaire")
    suspend fun getQuestionnaire(): QuestionnaireData

    @POST("resources/questionnaire")
    suspend fun submitQuestionnaire(@Body model: QuestionnaireSubmitModel): QuestionnaireResponse

    /**
     * The body is the raw file; docType, idDocType and country are query parameters. The answer
     * describes the stored image, including its imageId.
     */
    @POST("resources/images")
    suspend fun uploadImage(
        @Query("docType") docType: String,
        @Query("idDocType") idDocType: String,
        @Query("country") country: String?,
        @Body file: RequestBody,
    ): RemoteIdDoc

    /**
     * imageId is the id that the upload returned in RemoteIdDoc.
     */
    @DELETE("resources/images/{imageId}")
    suspend fun deleteImage(@Path("imageId") imageId: String): BasicResponse
}
