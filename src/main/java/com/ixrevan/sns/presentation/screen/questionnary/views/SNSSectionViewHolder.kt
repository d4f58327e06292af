/*
 * Shows a questionnaire section header: the title and description are rendered as markdown with
 * link clicks forwarded, a blank description is hidden, and the required marker shows only when
 * required is true. initSection hands this section's sectionId and item id to
 * initQuestionnaireWithSection and returns its result.
 */
package com.ixrevan.sns.presentation.screen.questionnary.views

import android.view.View
import androidx.core.view.isVisible

import com.ixrevan.sns.core.common.asMarkdown
import com.ixrevan.sns.core.common.handleUrlClicks
import com.ixrevan.sns.core.data.source.applicant.remote.Questionnaire
import com.ixrevan.sns.presentation.screen.questionnary.QuestionnaireListItem

import kotlinx.android.extensions.LayoutContainer

internal class SNSSectionViewHolder(
    val field: QuestionnaireListItem.Section,
    override val containerView: View,
    val onLinkClicked: ((uri: String) -> Unit)?,
    val onUpdateItem: (id: String) -> Unit
) : LayoutContainer, Section {

    private val binding = ItemSectionBinding(containerView)

    init {
        binding.snsTitle?.apply {
            text = field.item.title?.asMarkdown(context)
            handleUrlClicks(onLinkClicked)
        }

        binding.snsRequired?.isVisible = field.item.required == true
        binding.snsDescription?.apply {
            text = field.item.desc?.asMarkdown(context)
            handleUrlClicks(onLinkClicked)
            isVisible = field.item.desc.isNullOrBlank().not()
        }
        // Gives the same visibility as the apply block above; a null or blank desc hides the view
        // in both.
        binding.snsDescription?.isVisible = field.item.desc?.isNullOrBlank() == false
    }

    override fun initSection(questionnaire: Questionnaire): Questionnaire {
        return questionnaire.initQuestionnaireWithSection(field.sectionId, field.item.id)
    }
}
