/*
 * Holds a header row view and binds no data of its own.
 */
package com.linecorp.usersticker.adapter.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class LanviLioHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
