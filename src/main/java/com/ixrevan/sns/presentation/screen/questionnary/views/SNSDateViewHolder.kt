/*
 * Binds one date-only question to its form row in the same way as the date-and-time holder:
 * markdown title and description, a required marker, and an input whose edits report the item id.
 * load and update convert between a year-month-day stored value and the device's default date
 * format. check marks the field rejected when a required answer has an error.
 */
package com.ixrevan.sns.presentation.screen.questionnary.views

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.core.view.isVisible
import com.ixrevan.sns.core.common.asMarkdown
import com.ixrevan.sns.core.common.handleUrlClicks
import com.ixrevan.sns.core.data.source.applicant.remote.Questionnaire
import com.ixrevan.sns.core.data.source.applicant.remote.getValue
import com.ixrevan.sns.core.data.source.applicant.remote.updateQuestionnaire
import com.ixrevan.sns.core.widget.SNSStepState
import com.ixrevan.sns.core.widget.setSnsStepState
import com.ixrevan.sns.presentation.screen.questionnary.QuestionnaireListItem
import com.ixrevan.sns.presentation.screen.questionnary.getError
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.android.extensions.LayoutContainer

internal class SNSDateViewHolder(
    val field: QuestionnaireListItem.Date,
    override val containerView: View,
    val onLinkClicked: ((String) -> Unit)?,
    val onUpdateItem: (String) -> Unit,
) : LayoutContainer, Checkable, Updatable {

    /**
     * Any time of day is ignored: parsing gives midnight in the device's time zone, and
     * sendDateFormat keeps only the date part.
     */
    private val printDateFormat = SimpleDateFormat.getDateInstance()
    /**
     * The locale is fixed so that stored digits do not follow the device's locale. parse ignores
     * trailing text, so a stored value that has a time suffix still loads as its date.
     */
    private val sendDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)

    /**
     * A view that is missing from the layout is skipped through the safe calls below.
     */
    private val binding = DateBinding(containerView)

    init {
        binding.snsTitle?.apply {
            text = field.item.title?.asMarkdown(context)
            handleUrlClicks(onLinkClicked)
        }

        with(binding) {
            // A null required flag is treated as optional.
            snsRequired?.isVisible = field.item.required == true
            snsDescription?.apply {
                text = field.item.desc?.asMarkdown(context)
                handleUrlClicks(onLinkClicked)
                isVisible = !field.item.desc.isNullOrBlank()
            }
            snsDataField?.editText?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) = Unit

                override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) = Unit

                // Text set by load or update also reaches this listener.
                override fun afterTextChanged(s: Editable?) {
                    onUpdateItem(field.item.id)
                }
            })

            snsDataField?.editText?.hint = field.item.placeholder
            snsDataField?.setDateFormatter(printDateFormat)
        }
    }

    override fun check(): Boolean {
        binding.snsDataField?.error = field.getError(containerView.context, binding.snsDataField?.editText?.text?.toString())
        // An optional field can show an error and still pass.
        val invalid: Boolean = field.item.required == true && binding.snsDataField?.error?.isNotEmpty() == true
        binding.snsDataField?.setSnsStepState(if (invalid)
            SNSStepState.REJECTED else SNSStepState.INIT)
        return !invalid
    }

    override fun update(questionnaire: Questionnaire): Questionnaire {
        val value = binding.snsDataField?.editText?.text?.toString()

        // A blank field never clears an answer that is already stored.
        if (value.isNullOrBlank()) {
            return questionnaire
        }

        return try {
            // Lenient parsing rolls out-of-range days or months forward rather than rejecting
            // them.
            printDateFormat.parse(value)?.let {
                questionnaire.updateQuestionnaire(field.sectionId, field.item.id, sendDateFormat.format(it))
            }
        } catch (e: Exception) {
            // Unparseable input is cleared and the questionnaire is left unchanged
            binding.snsDataField?.editText?.setText(null)
            null
        } ?: questionnaire
    }

    override fun load(questionnaire: Questionnaire) {
        // Unlike the date-time holder, a missing, blank or unparseable value leaves the current
        // text untouched instead of clearing it.
        questionnaire.getValue(field.sectionId, field.item.id)?.takeIf { it.isNotBlank() }?.let {
            runCatching { sendDateFormat.parse(it) }.getOrNull()?.let { date ->
                binding.snsDataField?.editText?.setText(printDateFormat.format(date))
            }
        }
    }

    /**
     * Gives the same id that is reported through onUpdateItem and used as the questionnaire key.
     */
    override fun itemId() = field.item.id

}
