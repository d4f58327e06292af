package com.ixrevan.sns.core.data.source.applicant.remote

data class KeyValue(val key: String, val value: String)
