/*
 * Looks up a select dropdown layout's title, required marker, description and input layout once by
 * id. Each field is null when the layout lacks that id, so callers use safe calls.
 */
package com.ixrevan.sns.presentation.screen.questionnary.views

import android.view.View
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import com.ixrevan.sns.R

internal class SelectDropdownBinding(containerView: View) {
    var snsTitle: TextView? = containerView.findViewById(R.id.sns_title)
    var snsRequired: TextView? = containerView.findViewById(R.id.sns_required)
    var snsDescription: TextView? = containerView.findViewById(R.id.sns_description)
    var snsDataField: TextInputLayout? = containerView.findViewById(R.id.sns_data_select_dropdown)
}
