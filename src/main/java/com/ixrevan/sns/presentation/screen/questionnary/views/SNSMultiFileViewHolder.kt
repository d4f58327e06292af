/*
 * A questionnaire field row that lets the user attach several files, showing one removable item
 * per uploaded image id plus an add button while the field's format limit allows more. The
 * uploaded docs live in a set owned by this holder: load replaces them from a Questionnaire,
 * updateWithUploadedDoc and deleteImage change them, and update writes their image ids back. Each
 * change goes through updateFileViews, which rebuilds the child views and reports the field id
 * through onUpdateItem. check validates the doc count against the field format and marks every row
 * as valid or rejected.
 */
package com.ixrevan.sns.presentation.screen.questionnary.views

import android.view.View
import androidx.core.view.forEach

import com.ixrevan.sns.R
import com.ixrevan.sns.core.SNSMobileSDK
import com.ixrevan.sns.core.common.asMarkdown
import com.ixrevan.sns.core.common.getTextResource
import com.ixrevan.sns.core.common.handleUrlClicks
import com.ixrevan.sns.core.data.listener.SNSIconHandler
import com.ixrevan.sns.core.data.model.remote.RemoteIdDoc
import com.ixrevan.sns.core.data.source.applicant.remote.FieldFormat
import com.ixrevan.sns.core.data.source.applicant.remote.Questionnaire
import com.ixrevan.sns.core.data.source.applicant.remote.checkField
import com.ixrevan.sns.core.data.source.applicant.remote.getFieldFormat
import com.ixrevan.sns.core.data.source.applicant.remote.getValues
import com.ixrevan.sns.core.data.source.applicant.remote.updateQuestionnaire
import com.ixrevan.sns.core.widget.SNSAddFileItemView
import com.ixrevan.sns.core.widget.SNSFileItemView
import com.ixrevan.sns.core.widget.SNSStepState
import com.ixrevan.sns.core.widget.setSnsStepState
import com.ixrevan.sns.presentation.screen.questionnary.QuestionnaireListItem
import com.ixrevan.sns.presentation.screen.questionnary.getError

import kotlinx.android.extensions.LayoutContainer

class SNSMultiFileViewHolder(
    val field: QuestionnaireListItem.MultiFileAttachments,
    override val containerView: View,
    val onMultipleFileSelection: (String) -> Unit,
    val onDeleteFileClick: (String, String) -> Unit,
    val onLinkClicked: ((link: String) -> Unit)?,
    val onUpdateItem: (id: String?) -> Unit,
) : LayoutContainer,
    Checkable,
    Updatable {

    private val binding = MultiFileBinding(containerView)
    /**
     * As a set, adding a doc equal to one already held has no effect; null entries are allowed,
     * and every reader skips them with mapNotNull.
     */
    private var uploadedDocs: MutableSet<RemoteIdDoc?>? = mutableSetOf()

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
            visibility = if (field.item.desc.isNullOrBlank()) View.GONE else View.VISIBLE
        }

        // The set is still empty here, so the first render shows only the add button, if the limit
        // allows one, and already fires onUpdateItem.
        updateFileViews()
    }

    override fun check(): Boolean {
        // The count is checked as text, so two held docs are passed as "2".
        val isFieldFilled = field.item.getFieldFormat().checkField(uploadedDocs?.size.toString())
        binding.errorText?.text = if (isFieldFilled) null else field.getError(containerView.context, "")
        // File rows and the add button all get the same state.
        binding.snsDataField?.forEach {
            it.setSnsStepState(
                if (isFieldFilled) {
                    SNSStepState.INIT
                } else {
                    SNSStepState.REJECTED
                },
            )
        }
        return isFieldFilled
    }

    override fun itemId(): String {
        return field.item.id
    }

    override fun update(questionnaire: Questionnaire): Questionnaire {
        // mutableSetOf keeps insertion order, so ids are written in the order they were added.
        val imagesIds = uploadedDocs?.mapNotNull { it?.imageId }.orEmpty()
        return questionnaire.updateQuestionnaire(field.sectionId, field.item.id, imagesIds)
    }

    override fun load(questionnaire: Questionnaire) {
        val uploadedIds = questionnaire.getValues(field.sectionId, field.item.id)?.map {
            RemoteIdDoc(imageId = it)
        }.orEmpty()

        // Clearing first makes load replace the held docs rather than merge with them.
        uploadedDocs?.clear()
        uploadedDocs?.addAll(uploadedIds)
        updateFileViews()
    }

    // How many more files may still be attached under the field's format limit
    private fun allowToAddCount(): Int {
        // For example, MaxValue 3 with one doc held gives 2, and Between 1..5 with five held gives
        // 0; other formats set no limit.
        return when (val format = field.item.getFieldFormat()) {
            is FieldFormat.MaxValue -> format.value - (uploadedDocs?.size ?: 0)
            is FieldFormat.Between -> format.value.last - (uploadedDocs?.size ?: 0)
            else -> Int.MAX_VALUE
        }
    }

    fun updateWithUploadedDoc(uploadedDocs: List<RemoteIdDoc>) {
        // The incoming list is cut to the remaining room, so with a limit of 3, two held and four
        // incoming, only the first one is added.
        this.uploadedDocs?.addAll(uploadedDocs.take(allowToAddCount()))
        updateFileViews()
    }

    private fun updateFileViews() {
        // Without an id, no views are rebuilt and onUpdateItem is not called.
        val fieldId = field.item.id ?: return
        // Old children are removed so that each rebuild doesn't duplicate rows.
        binding.snsDataField?.removeAllViews()
        uploadedDocs?.mapNotNull { it?.imageId }?.forEach { imageId ->
            val fileView = SNSFileItemView(containerView.context).apply {
                text = imageId
                startIcon = SNSMobileSDK.iconHandler.onResolveIcon(context, SNSIconHandler.SNSCommonIcons.IMAGE.imageName)
                endIcon = SNSMobileSDK.iconHandler.onResolveIcon(context, SNSIconHandler.SNSCommonIcons.DELETE.imageName)
                // The click only reports the field and image ids; the set stays unchanged until
                // deleteImage runs.
                setEndIconClickListener { onDeleteFileClick(fieldId, imageId) }
            }
            binding.snsDataField?.addView(fileView)
        }

        // A zero or negative remaining count hides the add button, which otherwise goes last.
        if (allowToAddCount() > 0) {
            val addButton = SNSAddFileItemView(containerView.context).apply {
                text = context.getTextResource(R.string.sns_quiestionnaire_action_addFile)
                startIcon = SNSMobileSDK.iconHandler.onResolveIcon(context, SNSIconHandler.SNSCommonIcons.ATTACHMENT.imageName)
                setOnClickListener { onMultipleFileSelection(fieldId) }
            }
            binding.snsDataField?.addView(addButton)
        }
        onUpdateItem(fieldId)
    }

    fun deleteImage(imageId: List<String>) {
        val fieldId = field.item.id
        uploadedDocs?.removeAll { it?.imageId in imageId }
        updateFileViews()
        // updateFileViews has already reported a non-null id; when the id is null, this is the
        // only report.
        onUpdateItem(fieldId)
    }
}
