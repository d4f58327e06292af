/*
 * Sends logs by passing the type's value as the URL path segment and the parameters converted to a
 * string map to the remote service.
 */
package com.ixrevan.sns.core.data.source.log

import com.ixrevan.sns.core.data.model.LogParams
import com.ixrevan.sns.core.data.model.LogType
import com.ixrevan.sns.core.data.model.toMap
import com.ixrevan.sns.core.data.source.applicant.remote.BasicResponse

internal class RealLogRepository(
    private val remote: LogService
) : LogRepository {

    override suspend fun send(type: LogType, params: LogParams): BasicResponse =
        remote.send(type.value, params.toMap())
}
