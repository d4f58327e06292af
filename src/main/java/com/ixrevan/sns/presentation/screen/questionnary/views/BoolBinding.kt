/*
 * Looks up once, when built, the title, required, description and check-group views inside the
 * container; any id missing from its tree leaves that field null.
 */
package com.ixrevan.sns.presentation.screen.questionnary.views

import android.view.View
import android.widget.TextView
import com.ixrevan.sns.R
import com.ixrevan.sns.core.widget.SNSCheckGroup

internal class BoolBinding(containerView: View) {
    var snsTitle: TextView? = containerView.findViewById(R.id.sns_title)
    var snsRequired: TextView? = containerView.findViewById(R.id.sns_required)
    var snsDescription: TextView? = containerView.findViewById(R.id.sns_description)
    var snsDataField: SNSCheckGroup? = containerView.findViewById(R.id.sns_data_bool)
}
