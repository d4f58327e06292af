package com.ixrevan.sns.core.data.source.applicant.remote

/**
 * The backend's plain answer to a call that returns no data.
 */
class BasicResponse(val ok: Boolean?)
