/*
 * Maps a failure to an SDK state as an extension on the repository, the same mapping
 * BaseUseCase.onWrapException uses, so code outside a use case can record failures too. The
 * exception is returned unchanged so the caller can wrap or rethrow it.
 */
package com.ixrevan.sns.core.domain.base

import com.ixrevan.sns.core.SNSMobileSDK
import com.ixrevan.sns.core.data.model.SNSApplicantNotFoundException
import com.ixrevan.sns.core.data.model.SNSConfigNotFoundException
import com.ixrevan.sns.core.data.model.SNSException
import com.ixrevan.sns.core.data.model.SNSSDKState
import com.ixrevan.sns.core.data.source.common.CommonRepository
import timber.log.Timber

internal fun CommonRepository.onWrapException(exception: Exception): Exception {
    when (exception) {
        is SNSException -> {
            when (exception) {
                is SNSException.Api -> {
                    setSDKState(
                        when (exception.code) {
                            401 -> SNSSDKState.Failed.Unauthorized
                            else -> SNSSDKState.Failed.Unknown(exception)
                        }
                    )
                }
                is SNSException.Unknown -> setSDKState(SNSSDKState.Failed.Unknown(exception))
                is SNSException.Network -> setSDKState(SNSSDKState.Failed.NetworkError(exception))
            }

            // Only SNSException kinds reach the optional host errorHandler, and only after the
            // state change. A throw inside that handler is logged with Timber, so this function
            // still returns the original exception.
            try {
                SNSMobileSDK.errorHandler?.onError(exception)
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
        is SNSApplicantNotFoundException -> setSDKState(SNSSDKState.Failed.ApplicantNotFound(exception))
        is SNSConfigNotFoundException -> setSDKState(SNSSDKState.Failed.InitialLoadingFailed(exception))
    }
    return exception
}
