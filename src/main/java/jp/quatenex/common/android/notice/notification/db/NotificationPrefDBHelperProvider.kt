package jp.quatenex.common.android.notice.notification.db

/**
 * Provider 클래스로 실제 사용하는 쪽에서는 이 클래스를 확장해서 사용한다.
 */
interface NotificationPrefDBHelperProvider {
    /**
     * Supplies the NotificationPrefDBHelper; implementations decide how the instance is created or
     * reused.
     */
    fun get(): NotificationPrefDBHelper
}
