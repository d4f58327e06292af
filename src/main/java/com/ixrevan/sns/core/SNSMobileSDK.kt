package com.ixrevan.sns.core

import android.content.Context
import android.content.Intent
import android.view.View
import com.ixrevan.sns.core.data.listener.SNSCountryPicker
import com.ixrevan.sns.core.data.listener.SNSDefaultCountryPicker
import com.ixrevan.sns.core.data.listener.SNSDefaultIconHandler
import com.ixrevan.sns.core.data.listener.SNSIconHandler
import com.ixrevan.sns.core.data.model.SNSException
import com.ixrevan.sns.presentation.screen.SNSAppActivity

/**
 * Entry point for the host app: its hooks (errors, icons, row theming, country picker,
 * instructions view) and [launch], which starts the SDK's screen.
 */
object SNSMobileSDK {

    fun interface ErrorHandler {
        fun onError(exception: SNSException)
    }

    fun interface Customization {
        fun apply(view: View)
    }

    /**
     * Gives the view shown before a step instead of the built-in instructions.
     */
    fun interface InstructionsViewHandler {
        fun onCreateView(context: Context, step: String, scene: String, idDocType: String?): View?
    }

    var errorHandler: ErrorHandler? = null
    var iconHandler: SNSIconHandler = SNSDefaultIconHandler()
    var customization: Customization? = null
    var countryPicker: SNSCountryPicker = SNSDefaultCountryPicker()
    var instructionsViewHandler: InstructionsViewHandler? = null

    /**
     * The strings dictionary of the loaded flow config; it wins over the SDK's own strings.
     */
    internal var dictionary: Map<String, String> = emptyMap()

    internal const val EXTRA_BASE_URL = "sns.baseUrl"
    internal const val EXTRA_ACCESS_TOKEN = "sns.accessToken"
    internal const val EXTRA_FLOW_NAME = "sns.flowName"

    /**
     * Starts the SDK against the backend at [baseUrl] for the applicant of [accessToken].
     */
    fun launch(context: Context, baseUrl: String, accessToken: String, flowName: String) {
        context.startActivity(
            Intent(context, SNSAppActivity::class.java)
                .putExtra(EXTRA_BASE_URL, baseUrl)
                .putExtra(EXTRA_ACCESS_TOKEN, accessToken)
                .putExtra(EXTRA_FLOW_NAME, flowName)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}
