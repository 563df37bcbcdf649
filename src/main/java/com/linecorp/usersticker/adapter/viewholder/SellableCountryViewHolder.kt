/*
 * Shows one country row under a sellable area, with its display name and a check mark.
 */
package com.linecorp.usersticker.adapter.viewholder

import android.view.View
import android.widget.Checkable
import android.widget.TextView
import com.linecorp.usersticker.model.ExpandableChild
import com.linecorp.usersticker.sellable.SellableIds
import com.linecorp.usersticker.view.choice.CheckMarkView
import com.linecorp.usersticker.view.choice.expandable.holder.ChoiceViewHolder

class SellableCountryViewHolder(itemView: View): ChoiceViewHolder(itemView) {

    val labelView:TextView = itemView.findViewById(SellableIds.countryLabel)

    val checkView: CheckMarkView = itemView.findViewById(SellableIds.countryCheck)

    /**
     * Overrides the parent's Checkable with the check mark view in this row.
     */
    override var checkable: Checkable = checkView

    fun bind(child: ExpandableChild?) {
        // A null child sets an empty label rather than keeping a recycled row's text.
        labelView.text = child?.getDisplayName(itemView.context) ?: ""
    }
}
