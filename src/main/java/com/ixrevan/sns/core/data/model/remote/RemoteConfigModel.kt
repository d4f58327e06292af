package com.ixrevan.sns.core.data.model.remote

import com.ixrevan.sns.core.data.model.FlowActionType
import com.ixrevan.sns.core.data.model.FlowType

/**
 * A flow's configuration as the backend sends it; toConfig resolves it into an AppConfig.
 */
data class RemoteConfig(
    val applicantId: String,
    val flowType: FlowType?,
    val flowName: String?,
    val idDocSetType: String?,
    val actionId: String?,
    val actionType: FlowActionType?,
    val faceLivenessLic: String?,
    val facemapPublicKey: String?,
    val sdkDict: Map<String, String>?,
    val documentsByCountries: Map<String, Any?>?,
    val uiConf: Map<String, Any?>?,
    val phoneCountryCodeWithMasks: Map<String, Mask>?,
    val initMetadata: Map<String, String>?,
)
