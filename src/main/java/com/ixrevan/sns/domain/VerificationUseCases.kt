package com.ixrevan.sns.domain

import com.ixrevan.sns.core.ServiceLocator
import com.ixrevan.sns.core.data.source.applicant.remote.RequestCodeResponse
import com.ixrevan.sns.core.domain.base.BaseUseCase
import com.ixrevan.sns.core.domain.model.Either

/**
 * Asks the backend to send a verification code to a phone or an email.
 */
internal class RequestCodeUseCase(private val serviceLocator: ServiceLocator) :
    BaseUseCase<RequestCodeResponse, RequestCodeUseCase.Params>(serviceLocator.commonRepository) {

    data class Params(val identifierType: String, val identifier: String)

    override suspend fun run(params: Params): Either<Exception, RequestCodeResponse> =
        Either.Right(serviceLocator.applicantRepository.requestCode(params.identifierType, params.identifier))
}

/**
 * Checks a typed code against the verification it was sent for.
 */
internal class CheckCodeUseCase(private val serviceLocator: ServiceLocator) :
    BaseUseCase<RequestCodeResponse, CheckCodeUseCase.Params>(serviceLocator.commonRepository) {

    data class Params(val verificationId: String, val code: String)

    override suspend fun run(params: Params): Either<Exception, RequestCodeResponse> =
        Either.Right(serviceLocator.applicantRepository.checkCode(params.verificationId, params.code))
}
