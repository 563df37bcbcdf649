/*
 * Builds one row of a downloadable-font list as a RelativeLayout and binds a FontDownloadItem to
 * it. The companion object is the view-holder builder: instantiate makes an empty row,
 * getLayoutView returns a lambda that adds the children and assigns them to the lateinit fields,
 * and binder writes an item's name, preview, icon, loading state and tint into those fields. The
 * layout lambda must run on a row before binder does, because binder reads the lateinit fields.
 * Binder then runs with the row as receiver, so it can rebind a row many times.
 */
package com.linecorp.usersticker.adapter.ui

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import com.bumptech.glide.s.h_2
import com.linecorp.usersticker.adapter.BoundAnkoAdapter
import com.linecorp.usersticker.extension.loadUrl
import com.linecorp.usersticker.feature_imgly.ImglyColors
import com.linecorp.usersticker.feature_imgly.ImglyDrawables
import com.linecorp.usersticker.model.FontDownloadItem
import com.linecorp.usersticker.network.ImageLoader
import org.jetbrains.anko._RelativeLayout
import org.jetbrains.anko.alignParentLeft
import org.jetbrains.anko.alignParentRight
import org.jetbrains.anko.applyRecursively
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.centerVertically
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.imageView
import org.jetbrains.anko.lines
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.progressBar
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

class DownloadableFontUi(context: Context) : _RelativeLayout(context) {
    /**
     * These four views are assigned only inside the getLayoutView lambda. Reading any of them
     * before that lambda runs throws UninitializedPropertyAccessException.
     */
    lateinit var preview: ImageView
    lateinit var actionButton: ImageView
    lateinit var label: TextView
    lateinit var progress: ProgressBar

    companion object : BoundAnkoAdapter.ViewHolderBuilder<FontDownloadItem, DownloadableFontUi> {
        override fun binder(): BoundAnkoAdapter.Binder<FontDownloadItem, DownloadableFontUi> {
            return BoundAnkoAdapter.Binder { item ->
                label.text = item.displayName

                ImageLoader.with(context)
                        .loadUrl(item.font.previewUrl)
                        .apply(h_2.o0())
                        .into(preview)

                // Order sets priority: an error wins over downloaded, so a font that has an error
                // and is also marked downloaded shows the error icon.
                val iconRes = when {
                    item.font.error != null -> ImglyDrawables.iconFontError
                    item.font.downloaded -> ImglyDrawables.iconFontDownloaded
                    else -> ImglyDrawables.iconFontDownload
                }
                actionButton.setImageDrawable(AppCompatResources.getDrawable(context, iconRes))

                // Both views are set on every bind so a reused row never keeps the previous item's
                // state. INVISIBLE rather than GONE keeps the hidden view's space, and the two
                // views occupy the same spot anyway.
                when {
                    item.loading -> {
                        actionButton.visibility = View.INVISIBLE
                        progress.visibility = View.VISIBLE
                    }

                    else -> {
                        actionButton.visibility = View.VISIBLE
                        progress.visibility = View.INVISIBLE
                    }
                }

                // Only downloaded picks a tint, so a font in error gets the pending tint.
                val colorRes = when {
                    item.font.downloaded -> ImglyColors.downloadedFontTint
                    else -> ImglyColors.pendingFontTint
                }
                val color = ContextCompat.getColor(context, colorRes)
                // SRC_IN replaces the preview's colors with the tint but keeps its alpha, so the
                // glyph shape stays in a single color that matches the label.
                preview.setColorFilter(color, PorterDuff.Mode.SRC_IN)
                label.textColor = color
            }
        }

        override fun instantiate(context: Context): DownloadableFontUi {
            return DownloadableFontUi(context)
        }

        /**
         * Returns a lambda with the row as receiver, so each assignment inside the lambda fills a
         * field of the row it is applied to.
         */
        override fun getLayoutView(): DownloadableFontUi.() -> Unit {
            return {
                // Row height is fixed at 77dp, and the vertical column inside it is centered
                // within that height.
                layoutParams =
                    RelativeLayout.LayoutParams(matchParent, dip(77))

                verticalLayout {
                    id = View.generateViewId()
                    imageView {
                        preview = this
                    }.lparams(wrapContent, dip(28)) {
                        bottomMargin = dip(4)
                    }
                    textView {
                        label = this
                        textSize = 9f
                        textColor = Color.BLACK
                        lines = 1
                    }.lparams(wrapContent, wrapContent)
                }.lparams(matchParent, wrapContent) {
                    alignParentLeft()
                    centerVertically()
                    horizontalMargin = dip(17)
                }

                // The action button and the progress bar share the same 25dp size, right alignment
                // and margins, so the binder's visibility swap replaces one with the other in
                // place.
                imageView {
                    actionButton = this
                }.lparams(dip(25), dip(25)) {
                    centerVertically()
                    alignParentRight()
                    horizontalMargin = dip(17)
                }

                progressBar {
                    progress = this
                    // Starts hidden so a row that has not yet been bound shows only the action
                    // button.
                    visibility = View.INVISIBLE
                }.lparams(dip(25), dip(25)) {
                    centerVertically()
                    alignParentRight()
                    horizontalMargin = dip(17)
                }

                // applyRecursively paints this layout and every child white, and the next
                // statement then replaces only the root's background. Reversing the two statements
                // would leave the root plain white.
                applyRecursively { it.backgroundColor = Color.WHITE }
                backgroundResource = ImglyDrawables.fontItemBackground
            }
        }
    }
}
