/*
 * Looks up only the title, required and description views of the container, with no input field; a
 * missing id leaves that field null.
 */
package com.ixrevan.sns.presentation.screen.questionnary.views

import android.view.View
import android.widget.TextView
import com.ixrevan.sns.R

internal class ItemSectionBinding(containerView: View) {
    var snsTitle: TextView? = containerView.findViewById(R.id.sns_title)
    var snsRequired: TextView? = containerView.findViewById(R.id.sns_required)
    var snsDescription: TextView? = containerView.findViewById(R.id.sns_description)
}
