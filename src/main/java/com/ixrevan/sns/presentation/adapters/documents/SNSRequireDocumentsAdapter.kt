/*
 * Shows each required document as a step row that always starts in the INIT state, with the type's
 * title and prompt text and an icon resolved from the key "DocType/<type value>".
 * onCreateViewHolder builds the step view in code, full width and wrapping its height, then lets
 * the optional SDK customization adjust it. onBindViewHolder looks up the item and passes it to
 * bind. Rows get no click handling.
 */
package com.ixrevan.sns.presentation.adapters.documents

import android.view.View
import android.view.ViewGroup
import com.ixrevan.sns.core.SNSMobileSDK
import com.ixrevan.sns.core.data.model.Document
import com.ixrevan.sns.core.presentation.base.adapter.SNSBaseRecyclerAdapter
import com.ixrevan.sns.core.presentation.base.adapter.SNSBaseRecyclerViewHolder
import com.ixrevan.sns.core.widget.SNSStepState
import com.ixrevan.sns.core.widget.setSnsStepState
import com.ixrevan.sns.core.widget.SNSStepView

internal class SNSRequireDocumentsAdapter :
    SNSBaseRecyclerAdapter<Document, SNSRequireDocumentsAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : SNSBaseRecyclerViewHolder<Document>(itemView) {

        /**
         * Fills the row only when itemView is an SNSStepView; any other view is left untouched.
         * itemCount is not read.
         */
        override fun bind(item: Document, itemCount: Int) {
            val type = item.type
            (itemView as? SNSStepView)?.apply {
                setTitle(type.getTitle(context))
                subtitle = type.getPrompt(context)
                // The icon key is built from the type's value, so a type whose value is X asks the
                // icon handler for "DocType/X".
                iconStart = SNSMobileSDK.iconHandler.onResolveIcon(context, "DocType/${item.type.value}")
                itemView.setSnsStepState(SNSStepState.INIT)
            }
        }
    }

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
        // A null item skips binding, so a recycled row keeps whatever its previous bind set.
        getItem(position)?.let { item ->
            holder.bind(item, itemCount)
        }
    }
}
