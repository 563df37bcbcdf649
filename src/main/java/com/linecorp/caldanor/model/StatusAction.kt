package com.linecorp.caldanor.model

import androidx.annotation.StringRes
import resources.R.string as ClientConfig

/**
 * textResId must be a string resource id, supplied per action by ClientConfig.
 */
enum class StatusAction(@StringRes val textResId: Int) {
    ScheduleToSale(ClientConfig.scheduleToSaleText),
    CancelScheduledSale(ClientConfig.cancelScheduledSaleText),
    OpenRejectionMessagePage(ClientConfig.openRejectionMessageText),
    Share(ClientConfig.shareText),
    ReleaseToSale(ClientConfig.releaseToSaleText),
}
