/*
 * Shows a list of editable author names, one labelled text row per item. Each row is built in code
 * through the h.c.a view helpers. On bind, a row shows the item's value and label, and it shows or
 * hides an error from the item's error code. Whether a row can be edited depends on the whole
 * list, not on the row's own item.
 */
package com.linecorp.usersticker.adapter

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.linecorp.usersticker.common.EditableItem
import com.linecorp.usersticker.common.LabelText
import com.linecorp.usersticker.model.AuthorName
import com.linecorp.usersticker.ui.layout.LabelLayout
import com.linecorp.usersticker.ui.layout.labelLayout
import h.c.a.d0
import h.c.a.f_2
import h.c.a.q0.a

class AuthorNameListAdapter : BaseAdapter<EditableItem<out AuthorName>>() {

    /**
     * This is true only when every item can be edited. An empty list also gives true, because
     * all() on no elements is true.
     */
    fun getCanEdit(): Boolean {
        return baseItemList.all { it.item.canEdit }
    }

    override fun onCreateBasicItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return AuthorNameViewHolder(holderView(parent))
    }

    override fun onBindBasicItemView(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is AuthorNameViewHolder) {
            // The list holds EditableItem<out AuthorName>, so the cast to the exact type cannot be
            // checked at runtime.
            @Suppress("UNCHECKED_CAST")
            holder.bind(getBaseItem(position) as EditableItem<AuthorName>)
        }
    }

    class AuthorNameView(ctx: Context) : d0(ctx) {
        lateinit var labelLayout: LabelLayout
    }

    fun holderView(parent: ViewGroup): AuthorNameView {
        // UI context for the parent, not attached as content view
        val uiContext = f_2.a.b(f_2.g, parent.context, parent, false, 4, null)
        val internals = a.a
        val view = a.d(internals.e(internals.c(uiContext), 0), AuthorNameView::class.java)
        // The label starts as empty text, and bind later sets the real label, value and error.
        view.labelLayout = view.labelLayout(LabelText("")) {}
        internals.a(uiContext, view)
        return view
    }

    inner class AuthorNameViewHolder(val view: AuthorNameView) : RecyclerView.ViewHolder(view) {
        fun bind(editAuthorName: EditableItem<AuthorName>) {
            view.labelLayout.apply {
                subscribeToTextViewChanges()
                valueView.setText(editAuthorName.item.value)
                // Recycled holders may still show the last row's error, so a null code has to hide
                // the error view explicitly.
                editAuthorName.errorCode
                    ?.also {
                        errorView.show(it)
                    }
                    ?: errorView.hide()
                // A single non-editable item makes every row read-only, because this checks the
                // whole list.
                setEditable(this@AuthorNameListAdapter.getCanEdit())
                labelHandler(LabelText(editAuthorName.label), null)
            }
        }
    }

}
