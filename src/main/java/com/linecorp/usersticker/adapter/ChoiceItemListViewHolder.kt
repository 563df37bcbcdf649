/*
 * Single-choice row holder that shows an item's displayName in the label view it inherits from
 * SingleChoiceListViewHolder.
 */
package com.linecorp.usersticker.adapter

import android.os.Parcelable
import android.view.View
import com.linecorp.usersticker.adapter.viewholder.SingleChoiceListViewHolder
import com.linecorp.usersticker.model.DisplayableItem

class ChoiceItemListViewHolder(itemView: View) : SingleChoiceListViewHolder(itemView) {

    fun bind(item: DisplayableItem<Parcelable>) {
        labelView.text = item.displayName
    }
}
