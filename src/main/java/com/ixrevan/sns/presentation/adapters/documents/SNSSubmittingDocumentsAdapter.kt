/*
 * Lists documents still to be handed in, and uses isSubmitted to pick both the subtitle and the
 * step state of each row. Submitted documents show the "submitted" text with PENDING, and the rest
 * show "not submitted" with INIT. Rows are step views built in code at full width and wrap height,
 * with the optional SDK customization applied. A tap on any row passes its document to the
 * constructor's listener.
 */
package com.ixrevan.sns.presentation.adapters.documents

import android.view.View
import android.view.ViewGroup
import com.ixrevan.sns.R
import com.ixrevan.sns.core.SNSMobileSDK
import com.ixrevan.sns.core.common.getStringResource
import com.ixrevan.sns.core.data.model.Document
import com.ixrevan.sns.core.presentation.base.adapter.SNSBaseRecyclerAdapter
import com.ixrevan.sns.core.presentation.base.adapter.SNSBaseRecyclerViewHolder
import com.ixrevan.sns.core.widget.SNSStepState
import com.ixrevan.sns.core.widget.setSnsStepState
import com.ixrevan.sns.core.widget.SNSStepView

internal class SNSSubmittingDocumentsAdapter(
    private val listener: (Document) -> Unit,
) : SNSBaseRecyclerAdapter<Document, SNSSubmittingDocumentsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return SNSStepView(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            )
            // When no customization is set, the view keeps its default look.
            SNSMobileSDK.customization?.apply(this)
        }.let { ViewHolder(it) }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A null item skips binding, so the recycled row keeps its previous content and click
        // handler.
        getItem(position)?.let { item ->
            holder.bind(item)
        }
    }

    /**
     * Inner so that bind can reach the adapter's listener, which a click on the row receives.
     */
    inner class ViewHolder(itemView: View) : SNSBaseRecyclerViewHolder<Document>(itemView) {

        override fun bind(item: Document, itemCount: Int) {
            val type = item.type
            (itemView as? SNSStepView)?.apply {
                setTitle(type.getTitle(context))
                // Subtitle and state below both read isSubmitted, so the text and the step state
                // always agree for a row.
                subtitle = context.getStringResource(if (item.isSubmitted) R.string.sns_iddoc_status_submitted else R.string.sns_iddoc_status_notSubmitted)
                iconStart = SNSMobileSDK.iconHandler?.onResolveIcon(context, "DocType/${item.type.value}")
                // For example, isSubmitted true gives PENDING, and false gives INIT.
                itemView.setSnsStepState(if (item.isSubmitted) SNSStepState.PENDING else SNSStepState.INIT)
            }
            // The handler is replaced on every bind, so a recycled row reports the document it now
            // shows. Submitted rows can be tapped too.
            itemView.setOnClickListener { listener.invoke(item) }
        }
    }
}
