/*
 * Binds one date-and-time question to its form row: the title and description are rendered as
 * markdown with link clicks passed on, the required marker is shown, and each edit of the input
 * reports the item id through onUpdateItem. The two formats held as fields link the stored and
 * shown text. load turns a stored value into display text, update parses the display text back
 * into stored form and writes it to the questionnaire, and check sets the field's error state.
 * Both conversions go through the same two formats, so changing either one changes both
 * directions.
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

internal class SNSDateTimeViewHolder(
    val field: QuestionnaireListItem.DateTime,
    override val containerView: View,
    val onLinkClicked: ((String) -> Unit)?,
    val onUpdateItem: (String) -> Unit,
) : LayoutContainer, Checkable, Updatable {

    /**
     * Uses the device's default locale and style. The same instance is given to the field and used
     * to parse in update, so typed text must match it.
     */
    private val printDateFormat = SimpleDateFormat.getDateTimeInstance()
    /**
     * The US locale keeps the stored digits ASCII whatever the device locale, and minutes are the
     * finest unit kept. Seconds typed into the field are dropped on update.
     */
    private val sendDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US)

    /**
     * Every view in the binding is nullable, so a view missing from the layout is skipped without
     * error.
     */
    private val binding = DateTimeBinding(containerView)

    init {
        binding.snsTitle?.apply {
            text = field.item.title?.asMarkdown(context)
            handleUrlClicks(onLinkClicked)
        }

        with(binding) {
            // A null required flag counts as optional.
            snsRequired?.isVisible = field.item.required == true
            snsDescription?.apply {
                text = field.item.desc?.asMarkdown(context)
                handleUrlClicks(onLinkClicked)
                isVisible = !field.item.desc.isNullOrBlank()
            }
            snsDataField?.editText?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) = Unit

                override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) = Unit

                // Also fires when load or update set the text from code, not only when the user
                // types.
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
        // An error is still shown on an optional field, but only a required field with a non-empty
        // error makes check return false.
        val invalid: Boolean = field.item.required == true && binding.snsDataField?.error?.isNotEmpty() == true
        binding.snsDataField?.setSnsStepState(
            if (invalid) SNSStepState.REJECTED else SNSStepState.INIT
        )
        return !invalid
    }

    override fun update(questionnaire: Questionnaire): Questionnaire {
        val value = binding.snsDataField?.editText?.text?.toString()

        // Blank input leaves any stored answer in place rather than erasing it.
        if (value.isNullOrBlank()) {
            return questionnaire
        }

        return try {
            // SimpleDateFormat is lenient by default, so out-of-range parts such as minute 75 roll
            // over into the next hour instead of failing.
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
        val value = questionnaire.getValue(field.sectionId, field.item.id)

        // Blank or missing values set the text to null, and so does a stored value that does not
        // match the send format; update then keeps that stored value.
        binding.snsDataField?.editText?.setText(value?.takeIf { it.isNotBlank() }?.let {
            // parse reads from the start and ignores trailing text, so a stored value that
            // includes seconds still loads, truncated to minutes.
            runCatching { sendDateFormat.parse(it) }.getOrNull()?.let { date -> printDateFormat.format(date) }
        })
    }

    override fun itemId() = field.item.id

}
