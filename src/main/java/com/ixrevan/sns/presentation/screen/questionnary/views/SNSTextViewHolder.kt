/*
 * Binds one single-line text question to its layout, applies the item's input type and
 * placeholder, and syncs the typed answer with a Questionnaire. Construction fills the labels and
 * adds a watcher that clears the error when the field is emptied and reports the item id through
 * onUpdateItem. load and update move the answer between the input and the questionnaire under
 * sectionId and item id, and check validates it and colours the field. Nullable binding fields
 * mean missing views are skipped.
 */
package com.ixrevan.sns.presentation.screen.questionnary.views

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.ixrevan.sns.core.common.asMarkdown
import com.ixrevan.sns.core.common.handleUrlClicks
import com.ixrevan.sns.core.data.source.applicant.remote.FieldFormat
import com.ixrevan.sns.core.data.source.applicant.remote.Questionnaire
import com.ixrevan.sns.core.data.source.applicant.remote.updateQuestionnaire
import com.ixrevan.sns.core.data.source.applicant.remote.getValue
import com.ixrevan.sns.core.data.source.applicant.remote.getFieldFormat
import com.ixrevan.sns.core.data.source.applicant.remote.getInputType
import com.ixrevan.sns.core.data.source.applicant.remote.getError
import com.ixrevan.sns.core.widget.SNSStepState
import com.ixrevan.sns.core.widget.setSnsStepState
import com.ixrevan.sns.presentation.screen.questionnary.QuestionnaireListItem
import kotlinx.android.extensions.LayoutContainer

internal class SNSTextViewHolder(
    val field: QuestionnaireListItem.Text,
    override val containerView: View,
    val onLinkClicked: ((String) -> Unit)?,
    val onUpdateItem: (String) -> Unit,
) : LayoutContainer, Checkable, Updatable {

    private val binding = ItemTextBinding(containerView)

    init {
        binding.snsTitle?.apply {
            text = field.item.title?.asMarkdown(context)
            handleUrlClicks(onLinkClicked)
        }

        binding.snsRequired?.apply {
            // The required marker also shows for a Min format with a positive value. For example,
            // Min with value 3 on an optional item shows it, while any other format gives null,
            // falls back to 0 and shows the marker only when required is true.
            val fieldFormat = field.item.getFieldFormat() as? FieldFormat.Min
            visibility = if (field.item.required == true || ((fieldFormat?.value ?: 0) > 0)) View.VISIBLE else View.GONE
        }

        binding.snsDescription?.apply {
            text = field.item.desc?.asMarkdown(context)
            handleUrlClicks(onLinkClicked)
            visibility = if (!field.item.desc.isNullOrBlank()) View.VISIBLE else View.GONE
        }

        binding.snsDataField?.editText?.apply {
            addTextChangedListener(
                object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                    override fun afterTextChanged(s: Editable?) {
                        val text = binding.snsDataField?.editText?.text
                        // An emptied field drops its previous error
                        if (text.toString() == "") binding.snsDataField?.error = ""

                        // This also runs for the setText in load, so loading an answer reports the
                        // item as updated.
                        onUpdateItem(itemId())
                    }
                },
            )
        }

        binding.snsDataField?.editText?.hint = field.item.placeholder
        binding.snsDataField?.editText?.inputType = field.item.getInputType()
    }

    override fun check(): Boolean {
        binding.snsDataField?.error = field.item.getError(
            containerView.context,
            binding.snsDataField?.editText?.text?.toString()
        )

        val isRegex = field.item.getFieldFormat() is FieldFormat.Regex

        // Regex-format items are judged like required ones, so a non-empty message fails the
        // check. An optional item with a Min format passes even when getError has set a message on
        // the field.
        val isError = when {
            field.item.required == true || isRegex  -> {
                val error = binding.snsDataField?.error
                error != null && error.isNotEmpty()
            }
            else -> {
                false
            }
        }

        binding.snsDataField?.setSnsStepState(
            if (isError) {
                SNSStepState.REJECTED
            } else {
                SNSStepState.INIT
            }
        )

        return !isError
    }

    override fun update(questionnaire: Questionnaire): Questionnaire {
        // Null is stored when the layout or its EditText is absent.
        return questionnaire.updateQuestionnaire(field.sectionId, field.item.id, binding.snsDataField?.editText?.text?.toString())
    }

    override fun load(questionnaire: Questionnaire) {
        binding.snsDataField?.editText?.setText(questionnaire.getValue(field.sectionId, field.item.id))
    }

    override fun itemId() = field.item.id
}
