/*
 * Shows one settings entry as a plain text row; the text view is found once and reused on each
 * bind.
 */
package com.linecorp.usersticker.adapter.viewholder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.linecorp.usersticker.setting.SettingItemIds

class SettingItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val item = itemView.findViewById<TextView>(SettingItemIds.item)

    fun bind(text: String) {
        item.text = text
    }
}
