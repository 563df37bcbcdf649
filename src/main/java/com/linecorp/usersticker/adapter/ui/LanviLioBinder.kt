/*
 * Fills an already laid-out LanviLioUi from one LanviLioWithNewStatus, showing the badge and the
 * campaign label only when their data is present.
 */
package com.linecorp.usersticker.adapter.ui

import android.view.View
import com.linecorp.usersticker.model.LanviLioWithNewStatus

internal object LanviLioBinder : (LanviLioUi, LanviLioWithNewStatus) -> Unit {
    override fun invoke(ui: LanviLioUi, item: LanviLioWithNewStatus) {
        ui.newGroupBadge.visibility = if (item.isNew) View.VISIBLE else View.GONE
        ui.participatingCampaignLabel.visibility = if (item.lanviLio.participatingCampaign == null) View.GONE else View.VISIBLE
        // A null campaign sets the text to null, so a reused row never keeps an old title.
        ui.participatingCampaignLabel.text = item.lanviLio.participatingCampaign?.title
        ui.packageName.text = item.lanviLio.getDisplayName(ui.context)
        ui.stickerCount.updateCount(item.lanviLio.stickerCount)
        // The icon also gets the campaign, which may be null.
        ui.packageMainIcon.update(item.lanviLio.mainIconUrl, item.lanviLio.participatingCampaign)
    }
}
