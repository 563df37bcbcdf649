// A stand-in for the notice SDK's NoticeOption, written from its callers in this project.
package jp.quatenex.common.android.notice.model

import jp.quatenex.common.android.notice.notification.model.NotificationType

/** Which kinds of notices a popup request may show. */
class NoticeOption {
    private val showingTypes = linkedSetOf<NotificationType>()

    fun addShowingType(type: NotificationType) {
        showingTypes.add(type)
    }

    fun isShowingType(type: NotificationType): Boolean = type in showingTypes
}
