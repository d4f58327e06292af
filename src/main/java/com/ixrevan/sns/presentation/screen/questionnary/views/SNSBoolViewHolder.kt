/*
 * Binds one yes/no questionnaire item to its layout. It fills the title, required marker and
 * description, and adds a checkbox to the data field. Each toggle reports only the item id through
 * onUpdateItem. The answer lives in the checkbox itself: check() validates it, update() writes it
 * into a Questionnaire and load() restores it from one.
 */
package com.ixrevan.sns.presentation.screen.questionnary.views

import android.view.View
import androidx.core.view.forEach
import androidx.core.view.isVisible
import com.google.android.material.checkbox.MaterialCheckBox
import com.ixrevan.sns.core.common.asMarkdown
import com.ixrevan.sns.core.common.handleUrlClicks
import com.ixrevan.sns.core.data.source.applicant.remote.Questionnaire
import com.ixrevan.sns.core.data.source.applicant.remote.getValue
import com.ixrevan.sns.core.data.source.applicant.remote.updateQuestionnaire
import com.ixrevan.sns.core.widget.SNSStepState
import com.ixrevan.sns.core.widget.setSnsStepState
import com.ixrevan.sns.presentation.screen.questionnary.QuestionnaireListItem
import kotlinx.android.extensions.LayoutContainer

internal class SNSBoolViewHolder(
    val field: QuestionnaireListItem.Bool,
    override val containerView: View,
    val onLinkClicked: ((String) -> Unit)?,
    val onUpdateItem: (String) -> Unit,
) : LayoutContainer, Checkable, Updatable {

    /**
     * Every binding view is nullable, so each step below is skipped when the layout lacks that
     * view.
     */
    private val binding = BoolBinding(containerView)

    init {
        binding.snsTitle?.run {
            setText(field.item.title?.asMarkdown(context))
            handleUrlClicks(onTextViewClick = onLinkClicked)
        }

        binding.snsRequired?.isVisible = field.item.required == true
        binding.snsDescription?.run {
            val desc = field.item.desc
            setText(desc?.asMarkdown(context))
            handleUrlClicks(onTextViewClick = onLinkClicked)
            // A null or blank description hides the view rather than leaving an empty gap.
            isVisible = desc != null && desc.isNotBlank()
        }

        binding.snsDataField?.run {
            // Only one checkbox is added, taking its context from the data field.
            addView(MaterialCheckBox(context))
        }
        // The new state is not passed on; it is read back later through checked().
        binding.snsDataField?.forEach {
            val check = it as? MaterialCheckBox
            check?.setOnCheckedChangeListener { buttonView, isChecked ->
                onUpdateItem(field.item.id)
            }
        }
    }

    /**
     * Only a required item can fail. If it is unchecked, the field is marked REJECTED and false is
     * returned; in every other case the field goes back to INIT and true is returned.
     */
    override fun check(): Boolean {
        val showError = field.item.required == true && !checked()
        binding.snsDataField?.setSnsStepState(if (showError) SNSStepState.REJECTED else SNSStepState.INIT)
        return !showError
    }

    /**
     * Returns true as soon as any checkbox child is checked, and false when there is no data field
     * or no checkbox.
     */
    private fun checked(): Boolean {
        binding.snsDataField?.forEach {
            val check = it as? MaterialCheckBox
            if (check != null) {
                if (check.isChecked) return true
            }
        }
        return false
    }

    override fun itemId(): String = field.item.id

    /**
     * An unchecked box is stored as "false", not left empty.
     */
    override fun update(questionnaire: Questionnaire): Questionnaire = questionnaire
        .updateQuestionnaire(field.sectionId, field.item.id, checked().toString())

    override fun load(questionnaire: Questionnaire) {
        binding.snsDataField?.forEach {
            val check = it as? MaterialCheckBox
            if (check != null) {
                // A stored "true", in any letter case, checks the box; any other value or a
                // missing one unchecks it. A change of state here also fires the listener above.
                check.isChecked = questionnaire.getValue(field.sectionId, field.item.id)?.toBoolean() ?: false
            }
        }
    }
}
