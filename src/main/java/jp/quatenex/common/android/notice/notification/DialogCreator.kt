/*
 * Builds the force update, maintenance, normal and update notice dialogs on SystemDialogBuilder,
 * choosing each dialog's buttons from notice.format and wiring every button to a listener. The
 * close-type listeners report the notice read, remove it from
 * NotificationDataManager.lastNoticeList and call showNoticeByOrder, so the callbacks passed in
 * here are what move the notice queue forward. Force update and maintenance dialogs instead give
 * forceFinishApplication to their listeners, which ends the app. Button labels are read from
 * localizedContext, while the builder and the link listeners use activity.
 */
package jp.quatenex.common.android.notice.notification

import android.app.Activity
import android.app.Dialog
import android.content.Context
import jp.quatenex.common.android.notice.R
import jp.quatenex.common.android.notice.commons.LogObject
import jp.quatenex.common.android.notice.notification.model.NotificationData
import jp.quatenex.common.android.notice.notification.view.SystemDialogBuilder

/**
 * 다이얼로그를 만들어 주는 global function 같은 클래스.
 */
class DialogCreator
(
    private val activity: Activity,
    private val localizedContext: Context,
    private val showNoticeByOrder: () -> Unit,
    private val forceFinishApplication: () -> Unit,
    private val isWhiteListMaintenance: (NotificationData) -> Boolean,
    private val log: LogObject
) {
    // Shared by all four make methods, so the title and message always come straight from the
    // notice with no formatting.
    private fun SystemDialogBuilder.setDialogTexts(notice: NotificationData) {
        setTitle(notice.title)
        setMessage(notice.body)
    }

    // Used for format 3 normal notices. Both buttons close the notice and ask for the next one,
    // but "later" reports it with notice.isRepeat while "do not show again" always passes false.
    private fun SystemDialogBuilder.setNormalLaterDoNotShowButtons(notice: NotificationData) {
        setPositiveButton(
            localizedContext.getString(R.string.lansdk_popup_button_later),
            NormalCloseButtonClickListener(
                notice,
                showNoticeByOrder
            )
        )
        setNegativeButton(
            localizedContext.getString(R.string.lansdk_popup_button_doNotShowAgain),
            DontShowAgainButtonListener(
                notice,
                showNoticeByOrder
            )
        )
    }


    // Used for format 2 normal notices. "Check now" first closes the notice like "close" does and
    // then follows its link, while "close" only closes it.
    private fun SystemDialogBuilder.setNormalLinkCloseButtons(notice: NotificationData) {
        setPositiveButton(
            localizedContext.getString(R.string.lansdk_popup_button_checkNow),
            NormalLinkButtonClickListener(
                notice = notice,
                showNoticesByOrder = showNoticeByOrder,
                activity = activity,
                log = log
            )
        )
        setNegativeButton(
            localizedContext.getString(R.string.lansdk_popup_button_close),
            NormalCloseButtonClickListener(
                notice,
                showNoticeByOrder
            )
        )
    }

    // Used for format 4 normal notices, giving three buttons: positive "check now", neutral
    // "later" and negative "do not show again". "Later" goes in the neutral slot because the other
    // two slots are already taken.
    private fun SystemDialogBuilder.setNormalLinkLaterDoNotShowButtons(notice: NotificationData) {
        setPositiveButton(
            localizedContext.getString(R.string.lansdk_popup_button_checkNow),
            NormalLinkButtonClickListener(
                notice = notice,
                showNoticesByOrder = showNoticeByOrder,
                activity = activity,
                log = log
            )
        )
        setNeutralButton(
            localizedContext.getString(R.string.lansdk_popup_button_later),
            NormalCloseButtonClickListener(
                notice,
                showNoticeByOrder
            )
        )
        setNegativeButton(
            localizedContext.getString(R.string.lansdk_popup_button_doNotShowAgain),
            DontShowAgainButtonListener(
                notice,
                showNoticeByOrder
            )
        )
    }


    // Has a single "update" button and no cancel listener, so the only way out of this dialog is
    // the path that ends in forceFinishApplication.
    fun makeForceUpdateNotice(notice: NotificationData): Dialog {
        return SystemDialogBuilder(activity)
            .also { builder ->
                builder.setDialogTexts(notice)
                // With cancel turned off, back press and outside touches cannot dismiss the
                // dialog, which leaves the update button as the only exit.
                builder.setCancelable(false)
                builder.setPositiveButton(
                    localizedContext.getString(R.string.lansdk_popup_button_update),
                    ForceUpdateLinkButtonListener(
                        notice = notice,
                        forceFinishApplication = forceFinishApplication,
                        activity = activity,
                        log = log
                    )
                )
            }
            .create()
    }

    // Every exit here ends the app except the white-list button: cancel, "end" and the format 2
    // "view" button are all built with forceFinishApplication.
    fun makeMaintenanceNotice(notice: NotificationData): Dialog {
        return SystemDialogBuilder(activity)
            .also { builder ->
                builder.setDialogTexts(notice)
                // Unlike force update, this dialog can be cancelled, because the cancel listener
                // below is also built with forceFinishApplication.
                builder.setCancelable(true)
                builder.setOnCancelListener(
                    TerminateCancelListener(forceFinishApplication)
                )

                // Only format 2 adds "view", which opens notice.linkUrl in a browser and then
                // finishes the app. Any other format shows just "end" and the optional white-list
                // button.
                if (notice.format == 2) {
                    builder.setPositiveButton(
                        localizedContext.getString(R.string.lansdk_popup_button_view),
                        LinkAndTerminateButtonClickListener(
                            notice = notice,
                            forceFinishApplication = forceFinishApplication,
                            activity = activity
                        )
                    )
                }

                builder.setNegativeButton(
                    localizedContext.getString(R.string.lansdk_popup_button_end),
                    TerminateButtonListener(forceFinishApplication)
                )

                // When the injected predicate accepts the notice, a neutral button with a fixed,
                // unlocalized label lets that user close the notice normally and go on to the next
                // one instead of exiting.
                if (isWhiteListMaintenance(notice)) {
                    builder.setNeutralButton(
                        "WhiteListUser",
                        NormalCloseButtonClickListener(notice, showNoticeByOrder)
                    )
                }
            }
            .create()
    }

    // A cancel is handled like a normal close: the notice is reported read with its repeat flag,
    // removed, and the next notice is shown.
    fun makeNormalNotice(notice: NotificationData): Dialog {
        return SystemDialogBuilder(activity)
            .also { builder ->
                builder.setDialogTexts(notice)
                builder.setCancelable(true)
                builder.setOnCancelListener(
                    NormalCancelListener(
                        notice,
                        showNoticeByOrder
                    )
                )
                // Formats 2, 3 and 4 use the helpers above. Any other value, for example 0 or 1,
                // gets a single OK button that closes the notice normally.
                when (notice.format) {
                    2 -> {
                        builder.setNormalLinkCloseButtons(notice)
                    }
                    3 -> {
                        builder.setNormalLaterDoNotShowButtons(notice)
                    }
                    4 -> {
                        builder.setNormalLinkLaterDoNotShowButtons(notice)
                    }
                    else -> {
                        builder.setPositiveButton(
                            localizedContext.getString(R.string.lansdk_general_button_ok),
                            NormalCloseButtonClickListener(notice, showNoticeByOrder)
                        )
                    }

                }

            }
            .create()
    }

    // Always has an "update" button handled by UpdateLinkButtonClickListener, and a cancel is
    // treated as a normal close.
    fun makeUpdateNotice(notice: NotificationData): Dialog {
        return SystemDialogBuilder(activity)
            .also { builder ->
                builder.setDialogTexts(notice)
                builder.setCancelable(true)
                builder.setOnCancelListener(NormalCancelListener(notice, showNoticeByOrder))
                builder.setPositiveButton(
                    localizedContext.getString(R.string.lansdk_popup_button_update),
                    UpdateLinkButtonClickListener(
                        notice,
                        showNoticeByOrder,
                        activity,
                        log
                    )
                )

                // Format 2 adds both "later" and "do not show again". Every other format adds only
                // "close", which reports the notice with its own isRepeat flag.
                if (notice.format == 2) {
                    builder.setNeutralButton(
                        localizedContext.getString(R.string.lansdk_popup_button_later),
                        NormalCloseButtonClickListener(notice, showNoticeByOrder)
                    )
                    builder.setNegativeButton(
                        localizedContext.getString(R.string.lansdk_popup_button_doNotShowAgain),
                        DontShowAgainButtonListener(notice, showNoticeByOrder)
                    )
                } else {
                    builder.setNegativeButton(
                        localizedContext.getString(R.string.lansdk_popup_button_close),
                        NormalCloseButtonClickListener(notice, showNoticeByOrder)
                    )
                }

            }
            .create()
    }
}
