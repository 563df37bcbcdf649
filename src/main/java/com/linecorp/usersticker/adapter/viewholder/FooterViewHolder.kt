/*
 * Shows the list footer as nothing, a loading spinner, or a reload button that invokes the
 * caller's retry callback.
 */
package com.linecorp.usersticker.adapter.viewholder

import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.linecorp.usersticker.extension.setOnClick
import com.linecorp.usersticker.footer.FooterIds

class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val progress = itemView.findViewById<ProgressBar>(FooterIds.progress)
    private val reloadBtn = itemView.findViewById<Button>(FooterIds.reloadButton)

    fun bind(footerState: FooterState, onReLoad: () -> Unit) {
        // The listener is reset on each bind so that a recycled footer calls the latest callback,
        // even while the button is hidden.
        reloadBtn.setOnClick { onReLoad() }
        when (footerState) {
            // Each state sets both views, so a recycled footer never keeps the previous state's
            // visibility.
            FooterState.INVISIBLE -> {
                progress.visibility = View.GONE
                reloadBtn.visibility = View.GONE
            }
            FooterState.LOADING -> {
                progress.visibility = View.VISIBLE
                reloadBtn.visibility = View.GONE
            }
            FooterState.FAILED -> {
                progress.visibility = View.GONE
                reloadBtn.visibility = View.VISIBLE
            }
        }
    }

    enum class FooterState {
        INVISIBLE,
        LOADING,
        FAILED
    }
}
