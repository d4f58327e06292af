/*
 * Shows one file-attachment question in a questionnaire and keeps its answer, an image id, in
 * uploadedDoc. The init block fills the title, required marker and description once, then draws
 * the add-file row. Tapping a row only fires onPickFileClick or onDeleteFileClick. The views
 * change when updateWithUploadedDoc or deleteImage is called, and both redraw and report the field
 * id through onUpdateItem. load and update move the image id between uploadedDoc and the
 * Questionnaire, and check rejects a required field that has no image id.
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
import com.ixrevan.sns.core.data.source.applicant.remote.Questionnaire
import com.ixrevan.sns.core.data.source.applicant.remote.getValue
import com.ixrevan.sns.core.data.source.applicant.remote.updateQuestionnaire
import com.ixrevan.sns.core.widget.SNSAddFileItemView
import com.ixrevan.sns.core.widget.SNSFileItemView
import com.ixrevan.sns.core.widget.SNSStepState
import com.ixrevan.sns.core.widget.setSnsStepState
import com.ixrevan.sns.presentation.screen.questionnary.QuestionnaireListItem
import com.ixrevan.sns.presentation.screen.questionnary.getError
import kotlinx.android.extensions.LayoutContainer

class SNSFileViewHolder(
    val field: QuestionnaireListItem.FileAttachment,
    override val containerView: View,
    val onPickFileClick: (String) -> Unit,
    val onDeleteFileClick: (String, String) -> Unit,
    val onLinkClicked: ((String) -> Unit)?,
    val onUpdateItem: (fieldId: String?) -> Unit,
) : LayoutContainer, Checkable, Updatable {

    private val binding = FileBinding(containerView)

    /**
     * Starts as an empty doc rather than null so that load() can set imageId on it; once
     * updateWithUploadedDoc passes null, load() sets it on a new empty doc.
     */
    private var uploadedDoc: RemoteIdDoc? = RemoteIdDoc(null, null, null, null, null, null, null)

    init {
        binding.snsTitle?.apply {
            text = field.item.title?.asMarkdown(context)
            handleUrlClicks(onLinkClicked)
        }

        // The marker is shown only when required is exactly true, so a null required counts as
        // optional.
        binding.snsRequired?.visibility = if (field.item.required == true) View.VISIBLE else View.GONE
        binding.snsDescription?.apply {
            text = field.item.desc?.asMarkdown(context)
            handleUrlClicks(onLinkClicked)
            visibility = if (!field.item.desc.isNullOrBlank()) View.VISIBLE else View.GONE
        }

        updateFileViews(null)
    }

    override fun check(): Boolean {
        // A null uploadedDoc also reads as a missing image: with required true and uploadedDoc
        // null, inProgress is true and the method returns false.
        val inProgress = field.item.required == true && uploadedDoc?.imageId == null
        binding.errorText?.text = if (inProgress) field.getError(containerView.context, "") else null
        // Every child row is marked REJECTED while the file is missing and reset to INIT
        // otherwise.
        binding.snsDataField?.forEach { it.setSnsStepState(if (inProgress) SNSStepState.REJECTED else SNSStepState.INIT) }
        return !inProgress
    }

    fun updateWithUploadedDoc(uploadedDoc: RemoteIdDoc?) {
        this.uploadedDoc = uploadedDoc
        updateFileViews(uploadedDoc?.imageId)
        onUpdateItem(field.item.id)
    }

    /**
     * Forgets the image id, so a later update() clears the answer and check() sees no file.
     */
    fun deleteImage() {
        uploadedDoc?.imageId = null
        updateFileViews(null)
        onUpdateItem(field.item.id)
    }

    override fun update(questionnaire: Questionnaire): Questionnaire {
        // When no image id is set, null is written, which clears any earlier answer for this
        // field.
        return questionnaire.updateQuestionnaire(field.sectionId, field.item.id, uploadedDoc?.imageId)
    }

    override fun load(questionnaire: Questionnaire) {
        val value = questionnaire.getValue(field.sectionId, field.item.id)
        // Only imageId is overwritten on the existing doc, so its other fields are kept.
        uploadedDoc = (uploadedDoc ?: RemoteIdDoc()).apply { imageId = value }
        updateFileViews(value)
    }

    private fun updateFileViews(fileId: String?) {
        // Without an item id this returns before clearing, so the rows already shown stay as they
        // are.
        val id = field.item.id ?: return
        // Clearing first keeps at most one row in the container.
        binding.snsDataField?.removeAllViews()
        if (fileId != null) {
            val fileView = SNSFileItemView(containerView.context).apply {
                // The row's label is the raw file id, not a file name.
                setText(fileId)
                setStartIcon(SNSMobileSDK.iconHandler.onResolveIcon(context, SNSIconHandler.SNSCommonIcons.IMAGE.imageName))
                setEndIcon(SNSMobileSDK.iconHandler.onResolveIcon(context, SNSIconHandler.SNSCommonIcons.DELETE.imageName))
                setEndIconClickListener {
                    // No redraw happens here; the row disappears only once deleteImage is called.
                    onDeleteFileClick(id, fileId)
                }
            }
            binding.snsDataField?.addView(fileView)
        } else {
            val addFileView = SNSAddFileItemView(containerView.context).apply {
                setText(context.getTextResource(R.string.sns_quiestionnaire_action_addFile))
                setStartIcon(SNSMobileSDK.iconHandler.onResolveIcon(context, SNSIconHandler.SNSCommonIcons.ATTACHMENT.imageName))
                setOnClickListener {
                    // This only reports the click; the file row appears when updateWithUploadedDoc
                    // is called.
                    onPickFileClick(id)
                }
            }
            binding.snsDataField?.addView(addFileView)
        }
    }

    override fun itemId(): String = field.item.id
}
