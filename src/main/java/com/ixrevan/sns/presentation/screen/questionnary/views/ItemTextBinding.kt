/*
 * Binds the container's title, required, description and Material text input layout views with one
 * lookup each at construction; a null field means its id was not found.
 */
package com.ixrevan.sns.presentation.screen.questionnary.views

import android.view.View
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import com.ixrevan.sns.R

internal class ItemTextBinding(containerView: View) {
    var snsTitle: TextView? = containerView.findViewById(R.id.sns_title)
    var snsRequired: TextView? = containerView.findViewById(R.id.sns_required)
    var snsDescription: TextView? = containerView.findViewById(R.id.sns_description)
    var snsDataField: TextInputLayout? = containerView.findViewById(R.id.sns_data_text)
}
