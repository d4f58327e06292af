/*
 * Lists documents that have been sent for checking and reports a tap on any row to the listener
 * given to the constructor. Each row's step state, subtitle and end icon come from two checks:
 * isReviewing first, then the review answer. Rows are built in code at full width and wrap height,
 * with the optional SDK customization applied. ViewHolder is inner so that bind can reach
 * listener.
 */
package com.ixrevan.sns.presentation.adapters.documents

import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import com.ixrevan.sns.R
import com.ixrevan.sns.core.SNSMobileSDK
import com.ixrevan.sns.core.common.getStringResource
import com.ixrevan.sns.core.data.model.Document
import com.ixrevan.sns.core.data.model.ReviewAnswerType
import com.ixrevan.sns.core.presentation.base.adapter.SNSBaseRecyclerAdapter
import com.ixrevan.sns.core.presentation.base.adapter.SNSBaseRecyclerViewHolder
import com.ixrevan.sns.core.widget.SNSStepState
import com.ixrevan.sns.core.widget.setSnsStepState
import com.ixrevan.sns.core.widget.SNSStepView

internal class SNSReviewedDocumentsAdapter(
    private val listener: (Document) -> Unit,
) : SNSBaseRecyclerAdapter<Document, SNSReviewedDocumentsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return SNSStepView(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            )
            SNSMobileSDK.customization?.apply(this)
        }.let { ViewHolder(it) }
    }

    inner class ViewHolder(itemView: View) : SNSBaseRecyclerViewHolder<Document>(itemView) {

        /**
         * Reviewing wins over any answer. Otherwise Green maps to APPROVED, and everything else
         * maps to REJECTED, including Red, any other answer or a null review.
         */
        override fun bind(item: Document, itemCount: Int) {
            (itemView as? SNSStepView)?.apply {
                val state = if (item.isReviewing) {
                    SNSStepState.PENDING
                } else when (item.review?.answer) {
                    ReviewAnswerType.Green -> SNSStepState.APPROVED
                    else -> SNSStepState.REJECTED
                }
                itemView.setSnsStepState(state)
                iconStart = SNSMobileSDK.iconHandler?.onResolveIcon(context, "DocType/${item.type.value}")
                // The end icon is cleared on every bind because only the Red branch sets it again.
                // Without the reset, a recycled row could keep the open icon from an earlier
                // rejected document.
                iconEnd = null
                if (item.isReviewing) {
                    subtitle = context.getStringResource(R.string.sns_iddoc_status_submitted)
                } else {
                    // A review that is neither Green nor Red, or a missing review, shows the "not
                    // submitted" text even though its state was set to REJECTED above.
                    when (item.review?.answer) {
                        ReviewAnswerType.Green -> subtitle = null
                        ReviewAnswerType.Red -> {
                            // Trailing newlines and surrounding whitespace are removed, so "
                            // Blurry\n\n" becomes "Blurry". A null review or comment leaves the
                            // subtitle null.
                            subtitle = item.review?.moderationComment?.trimEnd('\n')?.trim()
                            iconEnd = ResourcesCompat.getDrawable(context.resources, R.drawable.sns_ic_step_open, context.theme)
                        }
                        else -> subtitle = context.getStringResource(R.string.sns_iddoc_status_notSubmitted)
                    }
                }
                setTitle(item.type.getTitle(context))
            }

            // The listener is set on every bind, replacing the old one, so a recycled row reports
            // its current document. Taps fire in every state, including pending and approved.
            itemView.setOnClickListener {
                listener.invoke(item)
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A null item skips binding and the row keeps its previous content and click handler.
        getItem(position)?.let { item ->
            holder.bind(item)
        }
    }
}
