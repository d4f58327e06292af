package com.ixrevan.sns.core.data.model

/**
 * A failed backend call, as the host's error handler receives it.
 */
sealed class SNSException(message: String?, cause: Throwable?) : Exception(message, cause) {
    /** The backend answered with an error [code]. */
    class Api(val code: Int?, val description: String?, cause: Throwable? = null) : SNSException(description, cause)

    /** The backend could not be reached. */
    class Network(cause: Throwable?) : SNSException(cause?.message, cause)

    class Unknown(cause: Throwable?) : SNSException(cause?.message, cause)
}

class SNSApplicantNotFoundException(message: String?) : Exception(message)

class SNSConfigNotFoundException(message: String?) : Exception(message)

/**
 * The state of the SDK after a failure, kept by the CommonRepository.
 */
sealed class SNSSDKState {
    sealed class Failed : SNSSDKState() {
        object Unauthorized : Failed()
        class Unknown(val exception: Exception) : Failed()
        class NetworkError(val exception: Exception) : Failed()
        class ApplicantNotFound(val exception: Exception) : Failed()
        class InitialLoadingFailed(val exception: Exception) : Failed()
    }
}
