/*
 * Shows one multi-select questionnaire question as a group of checkboxes built from the item's
 * options, and moves the chosen values between those views and a Questionnaire. The init block
 * fills in the title, the required marker and the description, then adds one MaterialCheckBox per
 * option. After that, check validates the choice, update writes the checked values into the
 * questionnaire, and load restores the checked state from stored values. All three find the boxes
 * by scanning every view in the checkbox group.
 */
package com.ixrevan.sns.presentation.screen.questionnary.views

import android.view.View
import android.widget.CheckBox
import androidx.core.view.allViews
import androidx.core.view.isVisible
import com.google.android.material.checkbox.MaterialCheckBox
import com.ixrevan.sns.core.common.asMarkdown
import com.ixrevan.sns.core.common.handleUrlClicks
import com.ixrevan.sns.core.data.source.applicant.remote.Questionnaire
import com.ixrevan.sns.core.data.source.applicant.remote.getValues
import com.ixrevan.sns.core.data.source.applicant.remote.updateQuestionnaire
import com.ixrevan.sns.core.widget.SNSStepState
import com.ixrevan.sns.core.widget.setSnsStepState
import com.ixrevan.sns.presentation.screen.questionnary.QuestionnaireListItem
import com.ixrevan.sns.presentation.screen.questionnary.getError
import kotlinx.android.extensions.LayoutContainer

class SNSMultiselectViewHolder(
    val field: QuestionnaireListItem.MultiSelect,
    override val containerView: View,
    val onLinkClicked: ((url: String) -> Unit)?,
    val onUpdateItem: (id: String) -> Unit
) : LayoutContainer, Checkable, Updatable {

    private val binding = MultiselectBinding(containerView)

    init {
        binding.snsTitle?.apply {
            text = field.item.title?.asMarkdown(context)
            handleUrlClicks(onLinkClicked)
        }

        binding.snsRequired?.isVisible = field.item.required == true

        binding.snsDescription?.apply {
            text = field.item.desc?.asMarkdown(context)
            handleUrlClicks(onLinkClicked)
            isVisible = !field.item.desc.isNullOrBlank()
        }

        field.item.options?.forEach {
            MaterialCheckBox(containerView.context).apply {
                // Each change of a box, including one made by load, reports this item's id through
                // onUpdateItem.
                setOnCheckedChangeListener { _, _ -> onUpdateItem.invoke(field.item.id) }
                text = it.title
                // The option value kept in the tag is what update saves and what load compares
                // against.
                tag = it.value
                binding.snsCheckboxGroup?.addView(this)
            }
        }
    }

    override fun check(): Boolean {
        // Invalid only when the item is required and no box is checked; a missing group counts as
        // nothing checked, since null is not true.
        val isInvalid = field.item.required == true && binding.snsCheckboxGroup?.allViews?.filterIsInstance(CheckBox::class.java)?.any { it.isChecked } != true
        // A valid answer clears any earlier error text.
        binding.errorText?.text = (if (isInvalid) field.getError(containerView.context, "") else null)
        binding.snsCheckboxGroup?.setSnsStepState(if (isInvalid) SNSStepState.REJECTED else SNSStepState.INIT)
        return !isInvalid
    }

    override fun update(questionnaire: Questionnaire): Questionnaire {
        // Saves the tags of the checked boxes in view order, or null if there is no group.
        return questionnaire.updateQuestionnaire(field.sectionId, field.item.id, binding.snsCheckboxGroup?.allViews?.filterIsInstance(CheckBox::class.java)?.filter { it.isChecked }?.map { it.tag }?.toList())
    }

    override fun load(questionnaire: Questionnaire) {
        val data = questionnaire.getValues(field.sectionId, field.item.id)
        // With no stored values every box is unchecked, and a tag that is not a String never
        // matches.
        binding.snsCheckboxGroup?.allViews?.filterIsInstance(CheckBox::class.java)?.forEach { it.isChecked = (data ?: emptyList()).contains(it.tag as? String) }
    }

    override fun itemId(): String = field.item.id
}
