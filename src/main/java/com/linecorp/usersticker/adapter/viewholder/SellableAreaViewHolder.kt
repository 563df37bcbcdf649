/*
 * Shows an expandable sellable-area header with its title, an optional selected/total country
 * count, and an arrow icon rotated to match the expanded state. bind sets the rotation at once,
 * while expand and collapse animate it after the parent class handles the state change.
 */
package com.linecorp.usersticker.adapter.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.linecorp.usersticker.extension.createAnimation
import com.linecorp.usersticker.model.ExpandableSellableArea
import com.linecorp.usersticker.sellable.SellableIds
import com.linecorp.usersticker.view.choice.expandable.holder.ExpandableViewHolder

class SellableAreaViewHolder(itemView: View): ExpandableViewHolder(itemView) {

    val labelView:TextView = itemView.findViewById(SellableIds.areaLabel)
    val iconView:ImageView = itemView.findViewById(SellableIds.expandIcon)

    fun bind(expandableSellableArea: ExpandableSellableArea?) {
        val label = expandableSellableArea?.let {
            val size = it.allCountries.size
            val selectedNumber = it.selectedCountries.size
            // For example, 2 of 10 countries selected gives "Title (2/10)"; with none selected
            // only the title shows, and a null area gives an empty label.
            val selectedText = if (selectedNumber > 0) {
                " ($selectedNumber/$size)"
            } else {
                ""
            }
            "${it.title}$selectedText"
        } ?: ""

        labelView.text = label

        iconView.rotation = if (expandableSellableArea?.isExpanded == true) {
            ICON_ROTATE_EXPANDED
        } else {
            ICON_ROTATE_COLLAPSED
        }
    }


    override fun collapse() {
        super.collapse()
        iconView.createAnimation { rotation(ICON_ROTATE_COLLAPSED) }.s()
    }

    override fun expand() {
        super.expand()
        iconView.createAnimation { rotation(ICON_ROTATE_EXPANDED) }.s()
    }

    companion object {
        /**
         * Icon rotation in degrees: a half turn while expanded, none while collapsed.
         */
        val ICON_ROTATE_EXPANDED = 180.0f
        val ICON_ROTATE_COLLAPSED = 0.0f
    }
}
