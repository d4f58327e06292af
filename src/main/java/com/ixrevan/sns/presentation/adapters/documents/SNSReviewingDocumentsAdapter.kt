/*
 * Shows documents that are currently under review. Every bound row gets the PENDING state, the
 * type's title, the type's icon and a fixed "reviewing" subtitle, whatever else the document
 * holds. Rows are step views built in code at full width and wrap height, with the optional SDK
 * customization applied. Rows have no click handling.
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

internal class SNSReviewingDocumentsAdapter :
    SNSBaseRecyclerAdapter<Document, SNSReviewingDocumentsAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : SNSBaseRecyclerViewHolder<Document>(itemView) {

        /**
         * Only the document's type affects the row. itemCount is not read, and nothing is set
         * unless itemView is an SNSStepView.
         */
        override fun bind(item: Document, itemCount: Int) {
            (itemView as? SNSStepView)?.apply {
                // When no icon handler is set, the start icon becomes null.
                iconStart = SNSMobileSDK.iconHandler?.onResolveIcon(context, "DocType/${item.type.value}")
                itemView.setSnsStepState(SNSStepState.PENDING)
                setTitle(item.type.getTitle(context))
                subtitle = context.getStringResource(R.string.sns_iddoc_status_reviewing)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return SNSStepView(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            )
            // When no customization is set, the view keeps its defaults.
            SNSMobileSDK.customization?.apply(this)
        }.let { ViewHolder(it) }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A null item skips binding, leaving the recycled row as it was.
        getItem(position)?.let { item ->
            holder.bind(item, itemCount)
        }
    }
}
