/*
 * Shows sellable areas as expandable groups whose children are checkable countries. It turns the
 * checked state into a flat list of country codes, and back again, through choiceList. Group rows
 * use ExpandableGroupItemUi and child rows use MultiChoiceItemUi. A group or child of another type
 * is passed to bind as null.
 */
package com.linecorp.usersticker.adapter

import android.view.ViewGroup

import com.linecorp.usersticker.adapter.ui.ExpandableGroupItemUi
import com.linecorp.usersticker.adapter.ui.MultiChoiceItemUi
import com.linecorp.usersticker.adapter.viewholder.SellableAreaViewHolder
import com.linecorp.usersticker.adapter.viewholder.SellableCountryViewHolder
import com.linecorp.usersticker.view.adapter.expandable.ExpandableGroupAdapter
import com.linecorp.usersticker.model.ExpandableChild
import com.linecorp.usersticker.model.ExpandableSellableArea
import com.linecorp.usersticker.model.SellableCountry
import com.linecorp.usersticker.ui.widget.ExpandableRecyclerView.model.CheckedExpandableGroup
import com.linecorp.usersticker.ui.widget.ExpandableRecyclerView.model.ExpandableGroup

import org.jetbrains.anko.AnkoContext

class SellableAreaAdapter(group: List<CheckedExpandableGroup> = listOf())
    : ExpandableGroupAdapter<SellableAreaViewHolder, SellableCountryViewHolder>(group) {

    override fun onCreateGroupViewHolder(parent: ViewGroup, viewType: Int): SellableAreaViewHolder {
        return SellableAreaViewHolder(ExpandableGroupItemUi().createView(AnkoContext.create(parent.context, parent)))
    }

    override fun onCreateCheckChildViewHolder(parent: ViewGroup, viewType: Int): SellableCountryViewHolder {
        return SellableCountryViewHolder(MultiChoiceItemUi().createView(AnkoContext.create(parent.context, parent)))
    }

    override fun onBindGroupViewHolder(holder: SellableAreaViewHolder, flatPosition: Int, group: ExpandableGroup) {
        holder.bind(group as? ExpandableSellableArea)
    }

    override fun onBindCheckChildViewHolder(holder: SellableCountryViewHolder, flatPosition: Int, group: CheckedExpandableGroup, childIndex: Int) {
        holder.bind((group as? ExpandableSellableArea)?.let {
            (it.items[childIndex] as? ExpandableChild)
        })
    }

    var choiceList: List<String>
        get() = groups.mapNotNull { it as? ExpandableSellableArea }.map {
            it.selectedCountries.mapNotNull { it as? SellableCountry }.map { it.code }
        }.flatten()
        set(list) {
            // Clearing first means the result depends only on list, so an empty list leaves
            // nothing checked, not even an all-countries child.
            clearChoices()

            if(list.isNotEmpty())
                groups.mapNotNull { it as? ExpandableSellableArea }.forEach { group ->
                    group.items.forEachIndexed {
                        index, model ->

                        if(model is SellableCountry && list.contains(model.code)) group.checkChild(index)
                    }

                    // Example: an area with three countries and all three codes in list gives 3 ==
                    // 3, so its all-countries child, when it has one, is checked too.
                    if(group.allCountries.size == group.selectedCountries.size) group.checkableAllChildIndex?.let {
                        group.checkChild(it)
                    }
                }
        }


    /**
     * 그룹 정보 한 부분만 갱신합니다.
     * @param group 갱신할 그룹 정보
     */
    fun refreshGroup(group: CheckedExpandableGroup) {
        // Only the group's own row is redrawn; its child rows are not rebound by this call.
        notifyItemChanged(expandableList.getFlatPosition(group))
    }
}
