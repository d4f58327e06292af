package com.ixrevan.sns.core.data.source.common

import com.ixrevan.sns.core.data.model.AppConfig
import com.ixrevan.sns.core.data.model.Applicant
import com.ixrevan.sns.core.data.model.SNSSDKState

/**
 * The flow's config, the applicant and the SDK's state.
 */
interface CommonRepository {
    /** The config of [flowName] (the session's flow when null), loaded once unless [force]. */
    suspend fun getConfig(flowName: String?, force: Boolean = false): AppConfig

    suspend fun getApplicantById(applicantId: String): Applicant

    suspend fun getClientIntegrationSettings(): Map<String, Any?>?

    /** The last failure state set, null while none is. */
    val sdkState: SNSSDKState?

    fun setSDKState(state: SNSSDKState)
}
