/*
 * Shows DisplayableItem values as single-choice rows: each view holder wraps a view built by
 * SingleChoiceItemUi, and binding hands the item at that position to the holder.
 */
package com.linecorp.usersticker.adapter

import android.os.Parcelable
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.linecorp.usersticker.adapter.ui.SingleChoiceItemUi
import com.linecorp.usersticker.model.DisplayableItem
import org.jetbrains.anko.AnkoContext

class ChoiceItemListAdapter : BaseAdapter<DisplayableItem<Parcelable>>() {

    override fun onCreateBasicItemViewHolder(parent: ViewGroup, viewType: Int): ChoiceItemListViewHolder {

        return SingleChoiceItemUi()
                .createView(AnkoContext.create(parent.context, parent))
                .let(::ChoiceItemListViewHolder)
    }

    override fun onBindBasicItemView(holder: RecyclerView.ViewHolder, position: Int) {
        // Holders of any other type are left unbound.
        if (holder is ChoiceItemListViewHolder) {
            holder.bind(getBaseItem(position))
        }
    }
}
