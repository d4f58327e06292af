/*
 * Finds the title, required, description and flagged country input views in the container at
 * construction only, so views added later are not picked up; an absent id gives null.
 */
package com.ixrevan.sns.presentation.screen.questionnary.views

import android.view.View
import android.widget.TextView
import com.ixrevan.sns.R
import com.ixrevan.sns.core.widget.SNSFlaggedInputLayout

internal class CountryBinding(containerView: View) {
    var snsTitle: TextView? = containerView.findViewById(R.id.sns_title)
    var snsRequired: TextView? = containerView.findViewById(R.id.sns_required)
    var snsDescription: TextView? = containerView.findViewById(R.id.sns_description)
    var snsDataField: SNSFlaggedInputLayout? = containerView.findViewById(R.id.sns_data_country)
}
