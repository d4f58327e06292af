/*
 * Fetches the title, required, description and date-time input views of one container once at
 * construction; an id absent from its tree gives null, and every field is var.
 */
package com.ixrevan.sns.presentation.screen.questionnary.views

import android.view.View
import android.widget.TextView
import com.ixrevan.sns.R
import com.ixrevan.sns.core.widget.SNSDateTimeInputLayout

internal class DateTimeBinding(containerView: View) {
    var snsTitle: TextView? = containerView.findViewById(R.id.sns_title)
    var snsRequired: TextView? = containerView.findViewById(R.id.sns_required)
    var snsDescription: TextView? = containerView.findViewById(R.id.sns_description)
    var snsDataField: SNSDateTimeInputLayout? = containerView.findViewById(R.id.sns_data_datetime)
}
