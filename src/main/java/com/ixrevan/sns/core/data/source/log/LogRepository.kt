/*
 * Contract for sending one typed log entry with its parameters and returning the server's basic
 * response.
 */
package com.ixrevan.sns.core.data.source.log

import com.ixrevan.sns.core.data.model.LogParams
import com.ixrevan.sns.core.data.model.LogType
import com.ixrevan.sns.core.data.source.applicant.remote.BasicResponse

interface LogRepository {
    suspend fun send(type: LogType, params: LogParams): BasicResponse
}
