/*
 * Looks up a single-select layout's views once by id. The three text views are nullable, so
 * callers need safe calls, while the radio group and error text are non-null vals that can be used
 * directly.
 */
package com.ixrevan.sns.presentation.screen.questionnary.views

import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import com.ixrevan.sns.R
import com.ixrevan.sns.core.widget.SNSTextView

internal class SingleSelectBinding(containerView: View) {
    var snsTitle: SNSTextView? = containerView.findViewById(R.id.sns_title)
    var snsRequired: SNSTextView? = containerView.findViewById(R.id.sns_required)
    var snsDescription: SNSTextView? = containerView.findViewById(R.id.sns_description)
    val radioGroup: RadioGroup = containerView.findViewById(R.id.sns_radiogroup)
    val errorText: TextView = containerView.findViewById(R.id.sns_error)
}
