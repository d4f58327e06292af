/*
 * Finds the title, required and description text views, the file layout and the error text in the
 * container once when built; a missing id gives null, and only errorText is read-only.
 */
package com.ixrevan.sns.presentation.screen.questionnary.views

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.ixrevan.sns.R
import com.ixrevan.sns.core.widget.SNSTextView

internal class FileBinding(containerView: View) {
    var snsTitle: SNSTextView? = containerView.findViewById(R.id.sns_title)
    var snsRequired: SNSTextView? = containerView.findViewById(R.id.sns_required)
    var snsDescription: SNSTextView? = containerView.findViewById(R.id.sns_description)
    var snsDataField: LinearLayout? = containerView.findViewById(R.id.sns_data_file)
    val errorText: TextView? = containerView.findViewById(R.id.sns_error)
}
