/*
 * Holds the title, required, description and date input views found in the container when built;
 * each field is null where the layout lacks that id.
 */
package com.ixrevan.sns.presentation.screen.questionnary.views

import android.view.View
import android.widget.TextView
import com.ixrevan.sns.R
import com.ixrevan.sns.core.widget.SNSDateInputLayout

internal class DateBinding(containerView: View) {
    var snsTitle: TextView? = containerView.findViewById(R.id.sns_title)
    var snsRequired: TextView? = containerView.findViewById(R.id.sns_required)
    var snsDescription: TextView? = containerView.findViewById(R.id.sns_description)
    var snsDataField: SNSDateInputLayout? = containerView.findViewById(R.id.sns_data_date)
}
