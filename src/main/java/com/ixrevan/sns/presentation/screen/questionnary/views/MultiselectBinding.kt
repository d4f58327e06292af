/*
 * Gathers the title, required and description views, the multiselect checkbox layout and the error
 * text from the container at construction; the last two are val, the rest var, and any may be
 * null.
 */
package com.ixrevan.sns.presentation.screen.questionnary.views

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.ixrevan.sns.R

internal class MultiselectBinding(containerView: View) {
    var snsTitle: TextView? = containerView.findViewById(R.id.sns_title)
    var snsRequired: TextView? = containerView.findViewById(R.id.sns_required)
    var snsDescription: TextView? = containerView.findViewById(R.id.sns_description)
    val snsCheckboxGroup: LinearLayout? = containerView.findViewById(R.id.sns_checkbox_multiselect)
    val errorText: TextView? = containerView.findViewById(R.id.sns_error)
}
