/*
 * Binds one dropdown question of a questionnaire: it fills the title, required marker, description
 * and hint, and backs an AutoCompleteTextView with the question's options. Picking a list item
 * records that option and calls onUpdateItem with the item id. update then writes the recorded
 * option's value into the questionnaire, and load does the reverse by showing the stored option's
 * title and recording it. check validates the text shown in the field and marks the field as
 * rejected or as initial.
 */
package com.ixrevan.sns.presentation.screen.questionnary.views

import android.view.View
import android.widget.AdapterView.OnItemClickListener
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.ListView
import androidx.core.view.isVisible
import com.ixrevan.sns.R
import com.ixrevan.sns.core.common.asMarkdown
import com.ixrevan.sns.core.common.handleUrlClicks
import com.ixrevan.sns.core.data.source.applicant.remote.Option
import com.ixrevan.sns.core.data.source.applicant.remote.Questionnaire
import com.ixrevan.sns.core.data.source.applicant.remote.getValue
import com.ixrevan.sns.core.data.source.applicant.remote.updateQuestionnaire
import com.ixrevan.sns.core.widget.SNSStepState
import com.ixrevan.sns.core.widget.setSnsStepState
import com.ixrevan.sns.presentation.screen.questionnary.QuestionnaireListItem
import com.ixrevan.sns.presentation.screen.questionnary.getError
import kotlinx.android.extensions.LayoutContainer

internal class SNSSelectDropdownViewHolder(
    val field: QuestionnaireListItem.SelectDropdown,
    override val containerView: View,
    val onLinkClicked: ((link: String) -> Unit)?,
    val onUpdateItem: (id: String) -> Unit,
) : LayoutContainer, Checkable, Updatable {

    private val binding = SelectDropdownBinding(containerView)

    /**
     * A click on a list item or a loaded answer sets this; update writes its value, or null while
     * nothing has been picked. Text typed into the field never changes it.
     */
    private var currentSelectedOption: Option? = null

    init {
        binding.snsTitle?.apply {
            text = field.item.title?.asMarkdown(context)
            handleUrlClicks(onLinkClicked)
        }

        // A null required flag counts as not required, because only an exact true shows the
        // marker.
        binding.snsRequired?.isVisible = field.item.required == true
        binding.snsDescription?.apply {
            val desc = field.item.desc
            text = desc?.asMarkdown(context)
            handleUrlClicks(onLinkClicked)
            // The description stays hidden when it is null or blank, even though its text was
            // still set.
            isVisible = !desc.isNullOrBlank()
        }
        binding.snsDataField?.editText?.hint = field.item.placeholder

        // Null options give an empty adapter, so the list offers nothing to pick.
        val options = field.item.options.orEmpty()
        val adapter = ArrayAdapter(containerView.context, R.layout.sns_list_item, options)
        (binding.snsDataField?.editText as? AutoCompleteTextView)?.apply {
            setAdapter(adapter)
            onItemClickListener = OnItemClickListener { _, _, position, _ ->
                if (position != ListView.INVALID_POSITION) {
                    currentSelectedOption = adapter.getItem(position)
                }

                onUpdateItem(field.item.id)
            }
            // Validation on dismiss runs only once the field holds some text, so closing an
            // untouched dropdown shows no error.
            setOnDismissListener {
                if (text.isNotBlank()) {
                    this@SNSSelectDropdownViewHolder.check()
                }
            }
        }
    }

    override fun check(): Boolean {
        // The error comes from the displayed text, not from currentSelectedOption, so typed text
        // that matches no option is judged by getError alone.
        binding.snsDataField?.error =
            field.getError(containerView.context, binding.snsDataField?.editText?.text?.toString())
        // Optional questions never count as invalid, even when getError returns a message and that
        // message is shown.
        val isInvalid = field.item.required == true && binding.snsDataField?.error.isNullOrEmpty().not()
        binding.snsDataField?.setSnsStepState(if (isInvalid) SNSStepState.REJECTED else SNSStepState.INIT)
        return !isInvalid
    }

    override fun update(questionnaire: Questionnaire): Questionnaire {
        val editText = binding.snsDataField?.editText
        // Without an AutoCompleteTextView the questionnaire is returned unchanged.
        if (editText !is AutoCompleteTextView) return questionnaire

        val value = currentSelectedOption?.value
        return questionnaire.updateQuestionnaire(
            field.sectionId,
            field.item.id,
            value,
        )
    }

    override fun load(questionnaire: Questionnaire) {
        val editText = binding.snsDataField?.editText
        if (editText !is AutoCompleteTextView) return

        val questionnaireValue = questionnaire.getValue(field.sectionId, field.item.id)
        // The stored value is matched against each option's value; with no match, load returns and
        // leaves both the text and the selection as they were.
        val option = field.item.options?.firstOrNull { it.value == questionnaireValue }
        option ?: return

        // Passing false as the filter flag sets the title without filtering the list against it.
        editText.setText(option.title, false)
        currentSelectedOption = option
    }

    override fun itemId(): String {
        return field.item.id
    }
}
