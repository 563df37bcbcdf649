/*
 * Shows ResidenceCountry items as single-choice rows, each built from SingleChoiceItemUi and bound
 * with the item at its position.
 */
package com.linecorp.usersticker.adapter

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.linecorp.usersticker.adapter.ui.SingleChoiceItemUi
import com.linecorp.usersticker.adapter.viewholder.ResidenceListViewHolder
import com.linecorp.usersticker.model.ResidenceCountry

import org.jetbrains.anko.AnkoContext

class ResidenceListAdapter: BaseAdapter<ResidenceCountry>() {

    override fun onCreateBasicItemViewHolder(parent: ViewGroup, viewType: Int): ResidenceListViewHolder {
        return ResidenceListViewHolder(SingleChoiceItemUi().createView(AnkoContext.create(parent.context, parent)))
    }

    override fun onBindBasicItemView(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? ResidenceListViewHolder)?.let {
            it.bind(getBaseItem(position))
        }
    }
}
