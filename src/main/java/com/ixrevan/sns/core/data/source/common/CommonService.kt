/*
 * Retrofit declarations for the flow config, an applicant by id and the client integration
 * settings; RealCommonRepository calls them through apiCall.
 */
package com.ixrevan.sns.core.data.source.common

import com.ixrevan.sns.core.data.model.Applicant
import com.ixrevan.sns.core.data.model.remote.RemoteConfig
import retrofit2.http.GET
import retrofit2.http.Path

interface CommonService {
    @GET("resources/flows/{flowName}")
    suspend fun getConfig(@Path("flowName") flowName: String): RemoteConfig

    /**
     * Gson maps the JSON straight onto Applicant.
     */
    @GET("resources/applicants/{id}")
    suspend fun getApplicant(@Path("id") applicantId: String): Applicant

    @GET("resources/clientIntegrationSettings")
    suspend fun getClientIntegrationSettings(): Map<String, Any?>
}
