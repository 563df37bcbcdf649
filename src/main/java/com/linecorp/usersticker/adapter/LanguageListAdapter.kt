/*
 * Shows a list of Language items, one LanguageItemUi row each. Each row is wrapped in a
 * LanguageListViewHolder and bound to the item at its position; holders of any other type are left
 * unbound.
 */
package com.linecorp.usersticker.adapter

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.linecorp.usersticker.adapter.ui.LanguageItemUi
import com.linecorp.usersticker.adapter.viewholder.LanguageListViewHolder
import com.linecorp.usersticker.model.Language

import org.jetbrains.anko.AnkoContext

class LanguageListAdapter : BaseAdapter<Language>() {

    override fun onCreateBasicItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val ui = LanguageItemUi()
        return LanguageListViewHolder(ui.createView(AnkoContext.create(parent.context, parent, false)))
    }

    override fun onBindBasicItemView(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is LanguageListViewHolder) {
            val item = getBaseItem(position)
            holder.bind(item)
        }
    }
}
