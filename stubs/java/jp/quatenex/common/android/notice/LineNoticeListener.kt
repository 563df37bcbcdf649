// A stand-in for the notice SDK's listener of the notice screen, written from its callers in this
// project (notification/NoticeNotificationActivityImpl).
package jp.quatenex.common.android.notice

interface LineNoticeListener {
    /** The app's task went to the back because a notice ends the app (maintenance, force update). */
    fun onMoveTaskToBack()

    /** The notice screen showed every notice it had and is finishing. */
    fun onFinishShowNotifications()
}
