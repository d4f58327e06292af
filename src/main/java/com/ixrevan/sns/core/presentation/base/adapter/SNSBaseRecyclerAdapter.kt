/*
 * Base of list adapters whose items are replaced as a whole list; subclasses supply view holders
 * that each bind one item.
 */
package com.ixrevan.sns.core.presentation.base.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class SNSBaseRecyclerAdapter<T, VH : SNSBaseRecyclerViewHolder<T>> : RecyclerView.Adapter<VH>() {

    private var items: List<T> = emptyList()

    fun setItems(items: List<T>) {
        this.items = items
        notifyDataSetChanged()
    }

    /**
     * A position outside the list gives null, not an exception, e.g. getItem(3) on two items.
     */
    fun getItem(position: Int): T? = items.getOrNull(position)

    override fun getItemCount() = items.size
}

abstract class SNSBaseRecyclerViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun bind(item: T, itemCount: Int = 0)
}
