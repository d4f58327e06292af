package com.ixrevan.sns.presentation.screen.authVerification

/**
 * What a verification code is sent to; [type] is the backend's name, also the placeholder the
 * code screen's subtitle carries ("{email}", "{phone}").
 */
enum class ValidationIdentifierType(val type: String) {
    EMAIL("email"),
    PHONE("phone"),
    UNKNOWN("unknown");

    companion object {
        fun valueOf(value: String?): ValidationIdentifierType = values().firstOrNull { it.type == value } ?: UNKNOWN
    }
}
