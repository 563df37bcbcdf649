/*
 * Builds a row for a downloadable ObdeNex frame: a preview image across the top, and a
 * bottom-right status icon that is swapped for a progress spinner while the item loads. The
 * companion implements BoundAnkoAdapter.ViewHolderBuilder. Its layoutView creates the three child
 * views and stores them in the lateinit fields, and its binder fills them from an
 * ObdeNexViewModel.FrameItem, so layoutView must run on a view first.
 */
package com.linecorp.usersticker.adapter.ui

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import com.linecorp.usersticker.adapter.BoundAnkoAdapter
import com.linecorp.usersticker.extension.loadImage
import com.linecorp.usersticker.model.viewmodel.ObdeNexViewModel
import com.linecorp.usersticker.resources.Drawables
import org.jetbrains.anko._RelativeLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.progressBar

class DownloadableObdeNexUi(context: Context) : _RelativeLayout(context) {
    lateinit var preview: ImageView
    lateinit var actionButton: ImageView
    lateinit var progress: ProgressBar

    companion object : BoundAnkoAdapter.ViewHolderBuilder<ObdeNexViewModel.FrameItem, DownloadableObdeNexUi> {
        override fun instantiate(context: Context): DownloadableObdeNexUi {
            return DownloadableObdeNexUi(context)
        }

        override val layoutView: DownloadableObdeNexUi.() -> Unit = {
            layoutParams = RelativeLayout.LayoutParams(matchParent, dip(138))
            preview = imageView {
                scaleType = ImageView.ScaleType.FIT_CENTER
            }.lparams(width = matchParent, height = dip(98)) {
                topMargin = dip(20)
                addRule(RelativeLayout.ALIGN_PARENT_TOP)
            }
            actionButton = imageView {
                scaleType = ImageView.ScaleType.FIT_CENTER
            }.lparams(width = dip(25), height = dip(25)) {
                addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                rightMargin = dip(8)
                bottomMargin = dip(8)
            }
            progress = progressBar {
                visibility = View.INVISIBLE
            }.lparams(width = dip(25), height = dip(25)) {
                addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                rightMargin = dip(8)
                bottomMargin = dip(8)
            }
        }

        override fun binder(): BoundAnkoAdapter.Binder<ObdeNexViewModel.FrameItem, DownloadableObdeNexUi> {
            return BoundAnkoAdapter.Binder<ObdeNexViewModel.FrameItem, DownloadableObdeNexUi> { element ->
                preview.loadImage(context, url =  element.obdeNex.previewUrl)
                // Checks run in order, so an item that has an error and is also downloaded shows
                // errorIcon.
                actionButton.imageResource = when {
                    element.obdeNex.error != null -> Drawables.errorIcon
                    element.obdeNex.downloaded -> Drawables.downloadedIcon
                    else -> Drawables.downloadIcon
                }
                // Both visibilities are set on every bind, so a reused row never keeps a previous
                // item's loading state.
                if (element.isLoading) {
                    actionButton.visibility = View.INVISIBLE
                    progress.visibility = View.VISIBLE
                } else {
                    actionButton.visibility = View.VISIBLE
                    progress.visibility = View.INVISIBLE
                }
            }
        }
    }
}
