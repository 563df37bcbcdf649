package com.linecorp.caldanor.activity

import extension.showFormattedToast
import lan.LanUtil
import kotlin.coroutines.cancellation.CancellationException

internal class NotificationCenterNoticeCoroutine(
    private val activity: MainPageActivity
) {

    suspend operator fun invoke() {
        activity.isLoading = true
        // Any Throwable from openPage other than cancellation ends in a toast instead of propagating,
        // so isLoading is reset after success, failure and cancellation.
        try {
            activity.lanUtil.openPage(
                from = activity,
                lanPageType = LanUtil.LanPageType.NOTICE
            )
        } catch (e: CancellationException) {
            activity.isLoading = false
            throw e
        } catch (th: Throwable) {
            activity.showFormattedToast()
        }
        activity.isLoading = false
    }
}
