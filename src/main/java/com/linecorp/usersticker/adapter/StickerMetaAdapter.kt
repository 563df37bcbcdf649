/*
 * Renders each EditableItem<StickerMeta> as a labelled row that shows either its title or its
 * description, chosen by the adapter-wide isTitle flag. holderView builds a StickerMetaView and
 * attaches its LabelLayout. bind fills the value text, runs the factory's validator on that text
 * and hands any failure messages to the error view. It then sets the row's label from the item.
 */
package com.linecorp.usersticker.adapter

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import c.f.a.i.a
import com.linecorp.usersticker.editor.EditableItem
import com.linecorp.usersticker.editor.LabelText
import com.linecorp.usersticker.editor.validation.StickerMetaValidator
import com.linecorp.usersticker.editor.validation.ValidationInput
import com.linecorp.usersticker.editor.validation.ValidationResult
import com.linecorp.usersticker.model.StickerMeta
import com.linecorp.usersticker.ui.layout.LabelLayout
import com.linecorp.usersticker.ui.layout.labelLayout
import e.a.b.a.d.b_2
import e.a.b.g.g
import h.c.a.d0
import h.c.a.f_2

class StickerMetaAdapter(val stickerMetaServerValidatorFactory: StickerMetaValidator.StickerMetaValidatorFactory) :
    BaseAdapter<EditableItem<out StickerMeta>>() {

    /**
     * Read at bind time only, so changing it affects rows bound afterwards; rows already on screen
     * keep their old text until rebound.
     */
    var isTitle: Boolean = true

    /**
     * A null title or description becomes an empty string, so bind sets "" rather than null on the
     * value view.
     */
    fun getValue(stickerMeta: StickerMeta): String {
        return if (isTitle) {
            stickerMeta.title
        } else {
            stickerMeta.description
        } ?: ""
    }

    override fun onCreateBasicItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            StickerMetaViewHolder(holderView(parent))

    /**
     * Assigns the lateinit labelLayout before returning the view; bind reads it, so a
     * StickerMetaView built any other way would throw on first access.
     */
    fun holderView(parent: ViewGroup): StickerMetaView {
        // Creates the item view inside a view-manager context owned by the parent
        val ankoContext = f_2.g.b(parent.context, parent)
        val view = h.c.a.q0.a.d(h.c.a.q0.a.e(h.c.a.q0.a.c(ankoContext), 0), StickerMetaView::class.java)
        view.labelLayout = view.labelLayout(LabelText("")) {
        }
        h.c.a.q0.a.a(ankoContext, view)
        return view
    }

    override fun onBindBasicItemView(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is StickerMetaViewHolder) {
            @Suppress("UNCHECKED_CAST")
            holder.bind(getBaseItem(position) as EditableItem<StickerMeta>)
        }
    }

    inner class StickerMetaViewHolder(val view: StickerMetaView) : RecyclerView.ViewHolder(view) {

        fun bind(item: EditableItem<StickerMeta>) {
            val labelLayout = view.labelLayout
            // This runs on every bind, including when a recycled holder is reused for another
            // position.
            labelLayout.subscribeToTextViewChanges()

            labelLayout.valueView.text = getValue(item.item)

            // The input kind follows isTitle, so the validator checks the same field whose text
            // was just displayed.
            val serverValidator = stickerMetaServerValidatorFactory.create(
                if (isTitle) ValidationInput.ValidationInputKind.TitleInput(item.item) else ValidationInput.ValidationInputKind.DescriptionInput(item.item),
                true
            )

            // Validates the text that was just put into the view, which equals
            // getValue(item.item).
            val fromValidation = serverValidator.validate(
                labelLayout.valueView.text.toString()
            ).a(labelLayout.rootView).observeOn(b_2.d())

            // The first lambda receives stream errors. Only a ValidationFailure shows anything;
            // its errors' messages are passed to show one by one, in order.
            fromValidation.g({ j.a.a.e(it) }) {
                if (it is ValidationResult.ValidationFailure) {
                    for (error in it.errors) {
                        labelLayout.errorView.show(error.message(labelLayout.context))
                    }
                }
            }

            // The label is set last, after validation has been subscribed; null is passed as the
            // second argument.
            labelLayout.labelHandler.invoke(LabelText(item.label), null)
        }
    }

    class StickerMetaView(context: Context) : d0(context) {
        lateinit var labelLayout: LabelLayout
    }
}
