package com.linecorp.caldanor.model

import androidx.annotation.StringRes
import resources.R

/**
 * textResId must be a string resource id, supplied per action from R.string.
 */
enum class StatusAction(@StringRes val textResId: Int) {
    ScheduleToSale(R.string.scheduleToSaleText),
    CancelScheduledSale(R.string.cancelScheduledSaleText),
    OpenRejectionMessagePage(R.string.openRejectionMessageText),
    Share(R.string.shareText),
    ReleaseToSale(R.string.releaseToSaleText),
}
