/*
 * Looks up the title, required, description and flagged phone input views when built; the phone
 * field uses sns_phone, not an sns_data_ id, and is null if absent.
 */
package com.ixrevan.sns.presentation.screen.questionnary.views

import android.view.View
import android.widget.TextView
import com.ixrevan.sns.R
import com.ixrevan.sns.core.widget.SNSFlaggedInputLayout

internal class PhoneBinding(containerView: View) {
    var snsTitle: TextView? = containerView.findViewById(R.id.sns_title)
    var snsRequired: TextView? = containerView.findViewById(R.id.sns_required)
    var snsDescription: TextView? = containerView.findViewById(R.id.sns_description)
    var snsDataField: SNSFlaggedInputLayout? = containerView.findViewById(R.id.sns_phone)
}
