/*
 * Shows a language's name in one list row; the label view is looked up once per holder and reused
 * on every bind.
 */
package com.linecorp.usersticker.adapter.viewholder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.linecorp.usersticker.listitem.ListIdRes
import com.linecorp.usersticker.model.Language

class LanguageListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val languageLabel: TextView = itemView.findViewById(ListIdRes.languageLabel)

    fun bind(language: Language) {
        languageLabel.text = language.name
    }
}
