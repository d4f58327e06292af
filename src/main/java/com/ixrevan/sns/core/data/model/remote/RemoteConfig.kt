/*
 * Maps a RemoteConfig onto AppConfig, defaulting a missing flow type to Standalone, action type to
 * None and the liveness fields to empty strings.
 */
package com.ixrevan.sns.core.data.model.remote

import com.google.gson.Gson
import com.ixrevan.sns.core.data.model.AppConfig
import com.ixrevan.sns.core.data.model.FlowActionType
import com.ixrevan.sns.core.data.model.FlowType

fun RemoteConfig.toConfig() = AppConfig(
    applicantId,
    false,
    false,
    flowType ?: FlowType.Standalone,
    flowName,
    idDocSetType,
    actionId,
    actionType ?: FlowActionType.None,
    faceLivenessLic.orEmpty(),
    facemapPublicKey.orEmpty(),
    sdkDict,
    documentsByCountries?.let {
        // Nested objects are stored as JSON strings; null stays null.
        Gson().toJson(it)
    },
    uiConf?.let {
        Gson().toJson(it)
    },
    phoneCountryCodeWithMasks,
    initMetadata
)
