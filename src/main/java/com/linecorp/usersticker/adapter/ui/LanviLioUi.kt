package com.linecorp.usersticker.adapter.ui

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.linecorp.usersticker.adapter.BoundAnkoAdapter
import com.linecorp.usersticker.model.LanviLioWithNewStatus
import com.linecorp.usersticker.ui.layout.MainStickerLayout
import com.linecorp.usersticker.ui.layout.StickerCountLayout
import org.jetbrains.anko._RelativeLayout

/**
 * Row view for one sticker group. The lateinit views are assigned only by
 * LanviLioLayoutBuilder, so reading them before layoutView has run throws
 * UninitializedPropertyAccessException.
 */
internal class LanviLioUi(context: Context) : _RelativeLayout(context) {
    lateinit var newGroupBadge: ImageView
    lateinit var packageMainIcon: MainStickerLayout
    lateinit var participatingCampaignLabel: TextView
    lateinit var packageName: TextView
    lateinit var stickerCount: StickerCountLayout

    /**
     * Supplies the adapter with the row factory, the layout and LanviLioBinder.
     */
    companion object : BoundAnkoAdapter.ViewHolderBuilder<LanviLioWithNewStatus, LanviLioUi> {
        override fun instantiate(context: Context): LanviLioUi {
            return LanviLioUi(context)
        }

        override val layoutView: LanviLioUi.() -> Unit
            get() = LanviLioLayoutBuilder

        override fun binder(): BoundAnkoAdapter.Binder<LanviLioWithNewStatus, LanviLioUi> {
            return BoundAnkoAdapter.Binder(LanviLioBinder)
        }
    }
}
