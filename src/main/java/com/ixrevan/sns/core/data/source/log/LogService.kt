/*
 * Retrofit endpoint that posts log data as a string map to a URL path chosen by the log type.
 */
package com.ixrevan.sns.core.data.source.log

import com.ixrevan.sns.core.data.source.applicant.remote.BasicResponse
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

interface LogService {
    @POST("resources/serviceLogger/{type}")
    suspend fun send(
        @Path("type") type: String,
        @Body data: Map<String, String>
    ): BasicResponse
}
