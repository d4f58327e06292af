/*
 * Base for suspend use cases. Subclasses implement run, and callers go through invoke. invoke
 * turns any exception thrown by run into Either.Left, after onWrapException has recorded a failed
 * SDK state in the shared CommonRepository.
 */
package com.ixrevan.sns.core.domain.base

import com.ixrevan.sns.core.SNSMobileSDK
import com.ixrevan.sns.core.data.model.SNSApplicantNotFoundException
import com.ixrevan.sns.core.data.model.SNSConfigNotFoundException
import com.ixrevan.sns.core.data.model.SNSException
import com.ixrevan.sns.core.data.model.SNSSDKState
import com.ixrevan.sns.core.data.source.common.CommonRepository
import com.ixrevan.sns.core.domain.model.Either
import timber.log.Timber

@Suppress("UNUSED")
internal abstract class BaseUseCase<out Type, in Params>(
    protected val commonRepository: CommonRepository
) where Type : Any {

    abstract suspend fun run(params: Params): Either<Exception, Type>

    /**
     * Only exceptions thrown out of run are mapped here. A Left that run returns itself reaches
     * the caller unchanged and leaves the SDK state as it was.
     */
    open suspend operator fun invoke(params: Params): Either<Exception, Type> {
        return try {
            run(params)
        } catch (e: Exception) {
            Either.Left(onWrapException(e))
        }
    }

    protected suspend fun onWrapException(exception: Exception): Exception {
        // Sets the SDK state by failure kind: an Api exception with code 401 becomes
        // Failed.Unauthorized, while code 500 becomes Failed.Unknown. Other exception types change
        // no state, and the same object is returned.
        when (exception) {
            is SNSException -> {
                when (exception) {
                    is SNSException.Api -> {
                        commonRepository.setSDKState(
                            when (exception.code) {
                                401 -> SNSSDKState.Failed.Unauthorized
                                else -> SNSSDKState.Failed.Unknown(exception)
                            }
                        )
                    }
                    is SNSException.Unknown -> commonRepository.setSDKState(SNSSDKState.Failed.Unknown(exception))
                    is SNSException.Network -> commonRepository.setSDKState(SNSSDKState.Failed.NetworkError(exception))
                }

                // Runs after the state is set; a throw from the host handler is only logged.
                try {
                    SNSMobileSDK.errorHandler?.onError(exception)
                } catch (e: Exception) {
                    Timber.e(e)
                }
            }
            is SNSApplicantNotFoundException -> commonRepository.setSDKState(SNSSDKState.Failed.ApplicantNotFound(exception))
            is SNSConfigNotFoundException -> commonRepository.setSDKState(SNSSDKState.Failed.InitialLoadingFailed(exception))
        }
        return exception
    }
}
