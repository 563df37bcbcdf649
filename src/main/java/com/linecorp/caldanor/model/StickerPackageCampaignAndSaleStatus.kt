package com.linecorp.caldanor.model

enum class StickerPackageCampaignAndSaleStatus {
    NoCampaign,

    SalePeriodEnded,

    SalePeriodYetStartedButScheduledForSale,

    SalePeriodYetStartedAndYetScheduledForSale,

    SalePeriodNow
}
