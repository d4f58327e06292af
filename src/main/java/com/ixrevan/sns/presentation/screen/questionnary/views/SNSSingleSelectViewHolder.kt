/*
 * Renders a single-choice question as radio buttons, built at runtime with one button per option
 * and the option value kept as the button's tag. Any change in a button's checked state reports
 * the item id through onUpdateItem. update collects the tags of the checked buttons as a list, and
 * load checks the buttons whose tags are among the stored values. For required questions, check
 * demands at least one checked button and shows error text otherwise.
 */
package com.ixrevan.sns.presentation.screen.questionnary.views

import android.view.View
import android.widget.RadioButton
import androidx.core.view.allViews
import androidx.core.view.isVisible
import com.google.android.material.radiobutton.MaterialRadioButton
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

internal class SNSSingleSelectViewHolder(
    val field: QuestionnaireListItem.Select,
    override val containerView: View,
    val onLinkClicked: ((link: String) -> Unit)?,
    val onUpdateItem: (id: String) -> Unit,
) : LayoutContainer, Checkable, Updatable {

    private val binding = SingleSelectBinding(containerView)

    init {
        binding.snsTitle?.apply {
            setText(field.item.title?.asMarkdown(context))
            handleUrlClicks(onLinkClicked)
        }

        binding.snsRequired?.isVisible = field.item.required == true
        binding.snsDescription?.apply {
            val desc = field.item.desc
            setText(desc?.asMarkdown(context))
            handleUrlClicks(onLinkClicked)
            isVisible = !desc.isNullOrBlank()
        }
        field.item.options?.forEach { option ->
            val buttonRadio = MaterialRadioButton(containerView.context).apply {
                // This fires on every checked-state change, including when a button becomes
                // unchecked, so one switch between buttons can notify twice.
                setOnCheckedChangeListener { _, _ ->
                    onUpdateItem(field.item.id)
                }
                text = option.title
                // update and load both read this tag to map a button back to its option value.
                tag = option.value
            }
            binding.radioGroup?.addView(buttonRadio)
        }
    }

    override fun check(): Boolean {
        // allViews walks the group and its descendants, and the filter keeps only radio buttons;
        // the != true comparison makes a missing group count as nothing checked.
        val isInvalid = field.item.required == true && binding.radioGroup?.allViews
            ?.filterIsInstance<RadioButton>()
            ?.any { it.isChecked } != true

        binding.errorText?.text = if (isInvalid) {
            // getError gets an empty string because no text value exists here.
            field.getError(containerView.context, "")
        } else {
            null
        }
        binding.radioGroup?.setSnsStepState(if (isInvalid) SNSStepState.REJECTED else SNSStepState.INIT)
        return !isInvalid
    }

    override fun update(questionnaire: Questionnaire): Questionnaire {
        // The result is an empty list when nothing is checked and null when the group is missing;
        // the tags are untyped option values.
        val checked = binding.radioGroup?.allViews
            ?.filterIsInstance<RadioButton>()
            ?.filter { it.isChecked }
            ?.map { it.tag }
            ?.toList()

        return questionnaire.updateQuestionnaire(field.sectionId, field.item.id, checked)
    }

    override fun load(questionnaire: Questionnaire) {
        val values = questionnaire.getValues(field.sectionId, field.item.id)
        binding.radioGroup?.allViews
            ?.filterIsInstance<RadioButton>()
            ?.forEach {
                // For example, stored values ["a"] check the button tagged "a" and uncheck all
                // others; a null result or non-String tags leave every button unchecked.
                it.isChecked = values.orEmpty().contains(it.tag as? String)
            }
    }

    override fun itemId(): String {
        return field.item.id
    }
}
