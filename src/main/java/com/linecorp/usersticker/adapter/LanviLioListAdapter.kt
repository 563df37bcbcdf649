/*
 * Builds the RecyclerView rows for a list of LanviLio items topped by a header row, with both row
 * kinds chosen by the type field. For SINGLE_CHOOSABLE, items use a single-choice
 * ChoosablePackageItemUi and the header uses NewPackageItemForMoveUi. For MULTIPLE_CHOOSABLE,
 * items use the multiple-choice variant and the header uses NewPackageItemUi. Basic item rows get
 * their data from getBaseItem(position) when bound.
 */
package com.linecorp.usersticker.adapter

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.linecorp.usersticker.adapter.ui.ChoosablePackageItemUi
import com.linecorp.usersticker.adapter.ui.NewPackageItemForMoveUi
import com.linecorp.usersticker.adapter.ui.NewPackageItemUi
import com.linecorp.usersticker.adapter.viewholder.LanviLioChoosableViewHolder
import com.linecorp.usersticker.adapter.viewholder.LanviLioHeaderViewHolder
import com.linecorp.usersticker.adapter.viewholder.LanviLioViewHolder
import com.linecorp.usersticker.view.adapter.ChoiceKind
import com.linecorp.usersticker.model.LanviLio

import org.jetbrains.anko.AnkoContext

class LanviLioListAdapter: HeaderAdapter<LanviLio>() {

    /**
     * Read each time a holder is created, so it should be set before the list is first laid out;
     * holders already built keep the layout they were made with.
     */
    var type: Type = Type.SINGLE_CHOOSABLE

    enum class Type {
        SINGLE_CHOOSABLE, MULTIPLE_CHOOSABLE
    }

    override fun onCreateBasicItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inside this lambda, parent is the AnkoContext wrapping the ViewGroup, not the ViewGroup
        // itself. viewType is ignored, so every basic row gets the same layout for the current
        // type.
        return AnkoContext.create(parent.context, parent).let { parent ->
            when(type) {
                Type.SINGLE_CHOOSABLE -> {
                    LanviLioChoosableViewHolder(ChoiceKind.Choice.SINGLE,
                        ChoosablePackageItemUi(ChoiceKind.Choice.SINGLE).createView(parent))
                }
                Type.MULTIPLE_CHOOSABLE -> {
                    LanviLioChoosableViewHolder(ChoiceKind.Choice.MULTIPLE,
                        ChoosablePackageItemUi(ChoiceKind.Choice.MULTIPLE).createView(parent))
                }
            }
        }
    }

    override fun onCreateHeaderItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return LanviLioHeaderViewHolder(AnkoContext.create(parent.context, parent).let { parent ->
            when(type) {
                Type.SINGLE_CHOOSABLE -> {
                    NewPackageItemForMoveUi().createView(parent)
                }
                Type.MULTIPLE_CHOOSABLE -> {
                    val item: NewPackageItemUi = NewPackageItemUi()
                    item.createView(parent)
                }
            }
        })
    }

    override fun onBindBasicItemView(holder: RecyclerView.ViewHolder, position: Int) {
        // Only a LanviLioViewHolder gets bound here. Other holders are left unbound.
        when(holder) {
            is LanviLioViewHolder -> {
                holder.bind(getBaseItem(position))
            }
        }
    }
}
