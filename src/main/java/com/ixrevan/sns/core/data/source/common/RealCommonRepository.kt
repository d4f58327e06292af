/*
 * Loads configs and applicants through CommonService and caches each flow's config in memory by
 * name. It also keeps the last failure state that callers set.
 */
package com.ixrevan.sns.core.data.source.common

import com.ixrevan.sns.core.Session
import com.ixrevan.sns.core.data.model.AppConfig
import com.ixrevan.sns.core.data.model.SNSApplicantNotFoundException
import com.ixrevan.sns.core.data.model.SNSConfigNotFoundException
import com.ixrevan.sns.core.data.model.SNSSDKState
import com.ixrevan.sns.core.data.model.remote.toConfig
import com.ixrevan.sns.core.data.source.apiCall

internal class RealCommonRepository(
    private val remote: CommonService,
    private val session: Session,
) : CommonRepository {

    /**
     * Keyed by the resolved name, which is null when neither the caller nor the session gives one.
     */
    private val configs = mutableMapOf<String?, AppConfig>()

    override var sdkState: SNSSDKState? = null
        private set

    override suspend fun getConfig(flowName: String?, force: Boolean): AppConfig {
        val name = flowName ?: session.flowName
        // With force, the cache is skipped, and the new result replaces the old entry.
        if (!force) configs[name]?.let { return it }
        // A 404 becomes SNSConfigNotFoundException instead of SNSException.Api, and a failed load
        // leaves the cache as it was.
        return apiCall({ SNSConfigNotFoundException("No config for flow $name") }) {
            remote.getConfig(name.orEmpty()).toConfig()
        }.also { configs[name] = it }
    }

    override suspend fun getApplicantById(applicantId: String) =
        apiCall({ SNSApplicantNotFoundException("No applicant $applicantId") }) { remote.getApplicant(applicantId) }

    override suspend fun getClientIntegrationSettings() = apiCall { remote.getClientIntegrationSettings() }

    override fun setSDKState(state: SNSSDKState) {
        sdkState = state
    }
}
