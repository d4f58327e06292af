/*
 * Binds one multi-line text question to its layout and keeps the answer in step with a
 * Questionnaire. Construction fills the labels from field.item and adds a watcher that reports the
 * item id through onUpdateItem after each edit. load copies the stored answer into the input,
 * update writes it back under sectionId and item id, and check validates it and colours the field.
 * Every view is reached through a nullable binding field, so missing views are skipped.
 */
package com.ixrevan.sns.presentation.screen.questionnary.views

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.ixrevan.sns.core.common.asMarkdown
import com.ixrevan.sns.core.common.handleUrlClicks
import com.ixrevan.sns.core.data.source.applicant.remote.Questionnaire
import com.ixrevan.sns.core.data.source.applicant.remote.updateQuestionnaire
import com.ixrevan.sns.core.data.source.applicant.remote.getValue
import com.ixrevan.sns.core.widget.SNSStepState
import com.ixrevan.sns.core.widget.setSnsStepState
import com.ixrevan.sns.presentation.screen.questionnary.QuestionnaireListItem
import com.ixrevan.sns.presentation.screen.questionnary.getError
import kotlinx.android.extensions.LayoutContainer

internal class SNSTextAreaViewHolder(
    val field: QuestionnaireListItem.TextArea,
    override val containerView: View,
    val onLinkClicked: ((String) -> Unit)?,
    val onUpdateItem: (String) -> Unit,
) : LayoutContainer, Checkable, Updatable {

    private val binding = TextAreaViewBinding(containerView)

    init {
        binding.snsTitle?.apply {
            text = field.item.title?.asMarkdown(context)
            handleUrlClicks(onLinkClicked)
        }

        binding.snsRequired?.apply {
            visibility = if (field.item.required == true) View.VISIBLE else View.GONE
        }

        binding.snsDescription?.apply {
            text = field.item.desc?.asMarkdown(context)
            handleUrlClicks(onLinkClicked)
            visibility = if (!field.item.desc.isNullOrBlank()) View.VISIBLE else View.GONE
        }

        binding.snsDataField?.editText?.hint = field.item.placeholder

        binding.snsDataField?.editText?.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                // This also runs for the setText in load, so loading a stored answer reports this
                // item as updated too.
                override fun afterTextChanged(s: Editable?) {
                    onUpdateItem(itemId())
                }
            },
        )
    }

    /**
     * The message from getError is set on the field in every case, but it only fails the check
     * when the item is required. For example, a required item whose getError returns a non-empty
     * message gives REJECTED and false, while the same message on an optional item leaves INIT and
     * true.
     */
    override fun check(): Boolean {
        binding.snsDataField?.error = field.getError(
            containerView.context,
            binding.snsDataField?.editText?.text?.toString()
        )

        val isError = when {
            field.item.required == true -> {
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

    override fun itemId() = field.item.id

    override fun update(questionnaire: Questionnaire): Questionnaire {
        // Null is stored when the layout or its EditText is absent.
        return questionnaire.updateQuestionnaire(field.sectionId, field.item.id, binding.snsDataField?.editText?.text?.toString())
    }

    override fun load(questionnaire: Questionnaire) {
        binding.snsDataField?.editText?.setText(questionnaire.getValue(field.sectionId, field.item.id))
    }
}
