package com.linecorp.caldanor.activity

import extension.showFormattedToast
import lan.LanUtil

internal class NotificationCenterNoticeCoroutine(
    private val activity: MainPageActivity
) {

    suspend operator fun invoke() {
        activity.isLoading = true
        // Any Throwable from openPage ends in a toast instead of propagating, so isLoading is
        // reset after both success and failure.
        try {
            activity.lanUtil.openPage(
                from = activity,
                lanPageType = LanUtil.LanPageType.NOTICE
            )
        } catch (th: Throwable) {
            activity.showFormattedToast()
        }
        activity.isLoading = false
    }
}
