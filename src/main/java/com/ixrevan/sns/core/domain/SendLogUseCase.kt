/*
 * Sends one log entry, of a given type with an optional message and exception, through the log
 * repository and wraps the repository's response in Either.Right for the base class built on the
 * common repository. Nothing thrown by send is turned into Either.Left here.
 */
package com.ixrevan.sns.core.domain

import com.ixrevan.sns.core.ServiceLocator
import com.ixrevan.sns.core.data.model.LogParams
import com.ixrevan.sns.core.data.model.LogType
import com.ixrevan.sns.core.data.source.applicant.remote.BasicResponse
import com.ixrevan.sns.core.data.source.common.CommonRepository
import com.ixrevan.sns.core.data.source.log.LogRepository
import com.ixrevan.sns.core.domain.base.BaseUseCase
import com.ixrevan.sns.core.domain.model.Either

/**
 * Sends a service log entry to the backend.
 */
internal class SendLogUseCase(
    private val logRepository: LogRepository,
    commonRepository: CommonRepository,
) : BaseUseCase<BasicResponse, SendLogUseCase.Params>(commonRepository) {

    /**
     * Builds the use case from the service locator, taking its log and common repositories.
     */
    constructor(serviceLocator: ServiceLocator) : this(serviceLocator.logRepository, serviceLocator.commonRepository)

    class Params(val logType: LogType, val exception: Exception?, val message: String?)

    override suspend fun run(params: Params): Either<Exception, BasicResponse> =
        Either.Right(logRepository.send(params.logType, LogParams(params.message, params.exception)))
}
