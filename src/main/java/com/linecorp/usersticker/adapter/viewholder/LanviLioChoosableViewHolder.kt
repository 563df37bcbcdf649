/*
 * Adds selection display to a LanviLio row: in single-choice mode a check icon is toggled,
 * otherwise a badge shows the selection count. Only the view matching the mode is looked up, so
 * the other stays null and onItemSelected skips it.
 */
package com.linecorp.usersticker.adapter.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.linecorp.usersticker.selection.ItemSelectionListener
import com.linecorp.usersticker.sticker.StickerGroupIds
import com.linecorp.usersticker.view.choice.ChoiceKind

class LanviLioChoosableViewHolder(choiceMode: ChoiceKind.Choice, itemView: View) :
    LanviLioViewHolder(itemView),
    ItemSelectionListener {

    var checkIcon: ImageView? = null
    var selectionBadge: TextView? = null

    init {
        if (choiceMode == ChoiceKind.Choice.SINGLE) {
            checkIcon = itemView.findViewById(StickerGroupIds.checkIcon)
        } else {
            selectionBadge = itemView.findViewById(StickerGroupIds.selectionBadge)
        }
    }

    override fun onItemSelected(position: Int, isSelected: Boolean, selectedCount: Int) {
        checkIcon?.let { img ->
            img.visibility = if (isSelected) View.VISIBLE else View.GONE
        }

        selectionBadge?.let {
            if (isSelected) {
                // The badge text is the selectedCount the caller passes, printed as a plain
                // number.
                it.text = selectedCount.toString()
                it.visibility = View.VISIBLE
            } else {
                it.visibility = View.GONE
            }
        }
    }

}
