/*
 * Classifies a sticker package's sale state against an optional campaign by combining the
 * campaign's start and end checks with the package's scheduledForSale flag.
 */
package com.linecorp.caldanor.model

enum class StickerPackageCampaignAndSaleStatus {
    NoCampaign,

    SalePeriodEnded,

    SalePeriodYetStartedButScheduledForSale,

    SalePeriodYetStartedAndYetScheduledForSale,

    SalePeriodNow
}

fun StickerPackage.getCampaignAndSaleStatus(
    campaign: Campaign?,
): StickerPackageCampaignAndSaleStatus {
    return if (campaign == null) {
        StickerPackageCampaignAndSaleStatus.NoCampaign
    } else {
        // Order matters: an ended campaign wins over scheduling, and the else branch is reached
        // only once the sale has started and not ended.
        when {
            campaign.isSaleEnded() -> {
                StickerPackageCampaignAndSaleStatus.SalePeriodEnded
            }
            !campaign.isSaleStarted() && this.scheduledForSale -> {
                StickerPackageCampaignAndSaleStatus.SalePeriodYetStartedButScheduledForSale
            }
            !campaign.isSaleStarted() && !this.scheduledForSale -> {
                StickerPackageCampaignAndSaleStatus.SalePeriodYetStartedAndYetScheduledForSale
            }
            else -> {
                StickerPackageCampaignAndSaleStatus.SalePeriodNow
            }
        }
    }
}
