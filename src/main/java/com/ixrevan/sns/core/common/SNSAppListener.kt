package com.ixrevan.sns.core.common

/**
 * Implemented by the activity that hosts the SDK's screens.
 */
interface SNSAppListener {
    fun onClose()
}
