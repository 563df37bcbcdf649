/*
 * Shows a residence country's name in a single-choice row whose check mark the parent class
 * manages.
 */
package com.linecorp.usersticker.adapter.viewholder

import android.view.View
import com.linecorp.usersticker.model.ResidenceCountry

class ResidenceListViewHolder(itemView: View) : SingleChoiceListViewHolder(itemView) {

    fun bind(item: ResidenceCountry) {
        labelView.text = item.name
    }
}
