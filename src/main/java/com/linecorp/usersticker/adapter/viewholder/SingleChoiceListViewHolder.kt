/*
 * Base for single-choice list rows: subclasses fill the label, and selection callbacks set the
 * check mark to match whether this row is selected.
 */
package com.linecorp.usersticker.adapter.viewholder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.linecorp.usersticker.listitem.ListIdRes
import com.linecorp.usersticker.selection.ItemSelectionListener
import com.linecorp.usersticker.view.choice.CheckMarkView

abstract class SingleChoiceListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
    ItemSelectionListener {

    val labelView = itemView.findViewById<TextView>(ListIdRes.label)
    val checkView: CheckMarkView = itemView.findViewById(ListIdRes.check)

    override fun onItemSelected(position: Int, isSelected: Boolean, selectedCount: Int) {
        // Both true and false are applied, so a recycled row drops an old check.
        checkView.isChecked = isSelected
    }

}
