/*
 * Looks up the title, required and description views, the multi-file layout and the error text in
 * the container once when built; each is null if its id is missing, and errorText cannot be
 * reassigned.
 */
package com.ixrevan.sns.presentation.screen.questionnary.views

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.ixrevan.sns.R

internal class MultiFileBinding(containerView: View) {
    var snsTitle: TextView? = containerView.findViewById(R.id.sns_title)
    var snsRequired: TextView? = containerView.findViewById(R.id.sns_required)
    var snsDescription: TextView? = containerView.findViewById(R.id.sns_description)
    var snsDataField: LinearLayout? = containerView.findViewById(R.id.sns_data_multifile)
    val errorText: TextView? = containerView.findViewById(R.id.sns_error)
}
