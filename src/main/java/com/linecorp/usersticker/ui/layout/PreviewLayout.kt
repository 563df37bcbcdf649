package com.linecorp.usersticker.ui.layout

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.linecorp.usersticker.adapter.StickerListAdapter
import com.linecorp.usersticker.model.AuthorName
import com.linecorp.usersticker.model.Campaign
import com.linecorp.usersticker.model.PriceTier
import com.linecorp.usersticker.model.StickerMeta
import com.linecorp.usersticker.model.StickerPackage
import com.linecorp.usersticker.res.DimenRes
import com.linecorp.usersticker.res.DrawableRes
import com.linecorp.usersticker.res.StringRes
import com.linecorp.usersticker.res.ViewIds
import com.linecorp.usersticker.view.decoration.GridSpacingItemDecoration
import h.c.a.n
import h.c.a.o
import h.c.a.s
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

/**
 * Only stores references; previewLayout assigns every field, and reading one from a PreviewLayout
 * built another way throws.
 */
class PreviewLayout(ctx: Context) : _LinearLayout(ctx) {
    lateinit var titleView: TextView
    lateinit var mainStickerView: MainStickerLayout
    lateinit var priceView: TextView
    lateinit var notShowcasedView: TextView
    lateinit var authorNameView: TextView
    lateinit var descriptionView: TextView
    lateinit var recyclerView: RecyclerView
    lateinit var copyrightView: TextView
}

fun ViewManager.previewLayout(
    stickerListAdapter: StickerListAdapter,
    stickerPackage: StickerPackage,
    participatingCampaign: Campaign?,
    priceTier: PriceTier?,
    authorNameList: List<AuthorName>,
    shouldIgnoreCampaignFrame: Boolean = false
): PreviewLayout {
    return ankoView({ PreviewLayout(it) }, theme = 0) {
        orientation = LinearLayout.VERTICAL

        // sticker main
        linearLayout {
            layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)
            setBackgroundResource(DrawableRes.previewHeaderBackground)
            orientation = LinearLayout.HORIZONTAL
            // Centres the sticker and the info column vertically against each other, whichever of
            // the two is taller.
            gravity = Gravity.CENTER_VERTICAL

            // sticker image
            val mainSticker = mainStickerLayout {}.lparams(dip(120), dip(120)) {
                topMargin = dimen(DimenRes.previewMargin)
                leftMargin = dimen(DimenRes.previewMargin)
                rightMargin = dip(15)
                bottomMargin = dimen(DimenRes.previewMargin)
            }
            // The URL falls back from image.url to imageUrl to an empty string, and an empty
            // string makes update show the placeholder and skip any frame.
            mainSticker.update(
                stickerPackage.image?.url ?: stickerPackage.imageUrl ?: "",
                participatingCampaign,
                shouldIgnoreCampaignFrame
            )
            mainStickerView = mainSticker

            // sticker info, price
            verticalLayout {
                dividerDrawable = ContextCompat.getDrawable(context, DrawableRes.previewDivider)
                // Draws the divider only between the author block and the price row, not above or
                // below them.
                showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
                // author
                verticalLayout {
                    o.h(this, dip(20))
                    // author name
                    val authorName = textView(ViewIds.previewAuthorName) {}.lparams(matchParent, matchParent) {
                        bottomMargin = dip(5)
                    }
                    // A missing display name leaves the text empty rather than null.
                    authorName.text = AuthorName.getDisplayName(authorNameList) ?: ""
                    authorNameView = authorName
                    // sticker title
                    val title = textView(ViewIds.previewTitle) {
                        o.c(this, dip(16))
                    }.lparams(matchParent, wrapContent)
                    // The title and the description both come from the package's meta list through
                    // StickerMeta helpers, so which entry is shown is decided there.
                    title.text = StickerMeta.getDisplayStickerTitle(stickerPackage.stickerMetaList)
                    titleView = title
                }
                // price
                linearLayout {
                    // price
                    val price = textView(ViewIds.previewPrice) {
                        visibility = View.GONE
                    }.lparams(wrapContent, wrapContent) {
                        // these paddings go to the enclosing row, not to the text
                        o.h(this@linearLayout, dip(16))
                        o.c(this@linearLayout, dip(16))
                        o.f(this@linearLayout, dip(16))
                        rightMargin = dip(16)
                    }
                    // A null priceTier leaves the price GONE, so it takes no space in the row.
                    priceTier?.let {
                        price.text = it.price
                        price.visibility = View.VISIBLE
                    }
                    priceView = price
                    // is not showcased
                    val notShowcased = textView(ViewIds.previewNotShowcased) {
                        s.h(this, StringRes.previewNotShowcased)
                        // INVISIBLE keeps the view's room in the row even though it is not shown.
                        visibility = View.INVISIBLE
                    }.lparams(wrapContent, wrapContent) {
                        o.h(this@linearLayout, dip(16))
                        o.c(this@linearLayout, dip(16))
                        o.f(this@linearLayout, dip(16))
                    }
                    notShowcasedView = notShowcased
                }
            }.lparams(matchParent, wrapContent) {
                rightMargin = dimen(DimenRes.previewMargin)
            }
        }
        // sticker description
        verticalLayout {
            // Matches the parent in both directions, so in the vertical parent this section takes
            // the height left below the header row.
            layoutParams = LinearLayout.LayoutParams(matchParent, matchParent).apply {
                n.d(this, dimen(DimenRes.previewMargin))
            }
            val description = textView(ViewIds.previewDescription) {}
            description.layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent).apply {
                n.d(this, description.dimen(DimenRes.previewMargin))
                // The grid's item spacing is taken off the margin under the description; for
                // example, a 16dp margin with 4dp spacing leaves 12dp.
                bottomMargin = description.dimen(DimenRes.previewMargin) - description.dimen(DimenRes.stickerSpacing)
            }
            description.text = StickerMeta.getDisplayStickerDescription(stickerPackage.stickerMetaList)
            descriptionView = description
            // sticker list
            val stickerList = recyclerView {
                layoutParams = RecyclerView.LayoutParams(matchParent, matchParent)
                isFocusable = false
                layoutManager = GridLayoutManager(context, 4)
                // The adapter's uiType is set to the same 4 as the column count, and this happens
                // before the adapter is attached.
                stickerListAdapter.uiType = 4
                adapter = stickerListAdapter
                val spacing = dimen(DimenRes.stickerSpacing)
                // The same spacing value is passed as both of the first two arguments, and 4
                // matches the grid's column count.
                addItemDecoration(
                    GridSpacingItemDecoration(
                        spacing,
                        spacing,
                        4
                    )
                )
            }
            recyclerView = stickerList
            // copyright
            val copyright = textView(ViewIds.previewCopyright) {
                text = stickerPackage.copyright
            }.lparams(matchParent, wrapContent) {
                topMargin = dip(39)
                leftMargin = dip(17)
            }
            copyrightView = copyright
        }
    }
}
