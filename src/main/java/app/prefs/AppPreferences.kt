/*
 * Keeps the app's settings in one private SharedPreferences file, with each setting a var
 * delegated to PreferenceDelegate, which ties it to a fixed key and default. A read picks the
 * SharedPreferences getter from the runtime type of the default, and a write picks the putter from
 * the type of the new value. Every delegate goes through the single preferences field, and clear
 * wipes every key so each property falls back to its default.
 */
package app.prefs

import android.content.Context
import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * アプリ内の設定を保持するためのクラス
 */
class AppPreferences(context: Context) {
    /**
     * Every delegated property reads and writes this one instance, so a value set through one
     * AppPreferences is visible through another built on the same file name.
     */
    private val preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE)

    /**
     * アプリの初回起動かどうか
     */
    var isFirstLaunch by PreferenceDelegate("firstLaunch", false)

    /**
     * ログイン用のアクセストークン
     */
    var accessToken: String by PreferenceDelegate("accessToken", "")

    /**
     * 規約にユーザが同意しているかどうか
     */
    var isAgreedToTerms by PreferenceDelegate("isAgreedToTerms", false)

    /**
     * 画像編集ツールチップを表示するかどうか
     */
    var shouldShowImageEditToolTip by PreferenceDelegate("shouldShowImageEditToolTip", true)

    /**
     * トップタブでの表示チュートリアルを表示するかどうか
     */
    var shouldShowTopTutorial by PreferenceDelegate("shouldShowTopTutorial", true)

    /**
     * 売上機能の変更に関するトップのチュートリアルを表示するかどうか
     */
    var shouldShowRevenueChangeTopTutorial by PreferenceDelegate("shouldShowRevenueChangeTopTutorial", true)

    /**
     * ガイドバーの通知バッジを表示するかどうか
     */
    var shouldShowGuideBarNotificationBadge by PreferenceDelegate("shouldShowGuideBarNotificationBadge", true)

    /**
     * GrabCutチュートリアルを表示するかどうか
     */
    var shouldShowGrabCutTutorial by PreferenceDelegate("shouldShowGrabCutTutorial", true)

    /**
     * 保有する通知のid
     */
    var currentNotificationId by PreferenceDelegate("currentNotificationId", 0)

    /**
     * アプリを最後に起動した日時
     */
    var lastLaunchTimestamp by PreferenceDelegate("lastLaunchTimestamp", 0L)

    /**
     * 物体検出の結果を表示するかどうか
     */
    var shouldShowDetectedObjectBoundingBox by PreferenceDelegate("shouldShowDetectedObjectBoundingBox", false)

    /**
     * 最後にアプリレビューのダイアログを表示した日時
     */
    var reviewDialogLastShownTimestamp by PreferenceDelegate("reviewDialogLastShownTimestamp", 0L)

    /**
     * アプリレビューのダイアログに関するデバッグ用通知を表示するかどうか
     */
    var displayAppReviewDebugNotification by PreferenceDelegate("displayAppReviewDebugNotification", false)

    /**
     * 推定されるユーザの国を日本に固定するかどうかのデバッグ用設定値
     */
    var shouldForceInferredUserCounterBeJapanForDebug by PreferenceDelegate("shouldForceInferredUserCounterBeJapanForDebug", false)

    /**
     * 最大録画時間の警告のトーストを表示するかどうか
     */
    var shouldShowMaxVideoRecordingDurationToast by PreferenceDelegate("shouldShowMaxVideoRecordingDurationToast", true)

    /**
     * 登録済の販売者の国種別
     * 未初期化の値（value="UNINITIALIZED_STRING_VALUE"）
     */
    var registeredSellerCountry by PreferenceDelegate("registeredSellerCountry", "UNINITIALIZED_STRING_VALUE")

    /**
     * OAダイアログを最後に表示した時刻
     */
    var oaDialogLastShownTimestamp by PreferenceDelegate("oaDialogLastShownTimestamp", 0L)

    /**
     * アニメーションスタンプ作成の期間選択の際にツールチップを表示するかどうか
     */
    var shouldShowAnimatedStickerSelectTimeRangeTooltip by PreferenceDelegate("shouldShowAnimatedStickerSelectTimeRangeTooltip", true)

    /**
     * アニメーションスタンプ編集画面で期間を選択し直すためのツールチップを表示するかどうか
     */
    var shouldShowAnimatedStickerEditorReselectTimeRangeTooltip by PreferenceDelegate("shouldShowAnimatedStickerEditorReselectTimeRangeTooltip", true)

    /** Whether the editor shows the cut-out badge on a video base's tool bar. */
    var shouldShowVideoCutoutBadge by PreferenceDelegate("shouldShowVideoCutoutBadge", true)

    /**
     * カメラ撮影時に枠付きでの撮影可能であることを表示するツールチップを表示するか
     */
    var shouldShowCameraRecordWithObdeNexTooltip by PreferenceDelegate("shouldShowCameraRecordWithObdeNexTooltip", true)

    /**
     * 動画範囲選択画面で操作のヒントを表示するか
     */
    var shouldShowVideoRangeSelectInteractionHint: Boolean by PreferenceDelegate("shouldShowVideoRangeSelectInteractionHint", true)

    /**
     * 色差に関するダイアログを表示するか
     */
    var shouldShowColorDifferenceDialog by PreferenceDelegate("shouldShowColorDifferenceDialog", true)

    /**
     * アニメーションスタンプ作成ガイドのダイアログを表示するかどうか
     */
    var shouldShowAnimatedStickerCreationGuideDialog: Boolean by PreferenceDelegate("shouldShowAnimatedStickerCreationGuideDialog", true)

    /**
     * 画像映像化アニメーションのチュートリアルを表示するかどうか
     */
    var shouldShowImageToAnimationTutorial: Boolean by PreferenceDelegate("shouldShowImageToAnimationTutorial", true)

    /**
     * 直近選択したエフェクトのidを保存
     */
    var recentSelectedEffectIds: String by PreferenceDelegate("recentSelectedEffectIds", "")

    /**
     * 画像編集画面でのチュートリアル表示有無
     */
    var shouldShowStaticEditorTutorial: Boolean by PreferenceDelegate("shouldShowStaticEditorTutorial", true)

    /**
     * オンデバイスAIにおけるアンケートダイアログを表示するかどうか
     */
    var shouldShowOnDeviceAiSurveyDialog: Boolean by PreferenceDelegate("shouldShowOnDeviceAiSurveyDialog", true)

    /**
     * ギャラリーにオンデバイスAIへの案内をNew付きで表示するかどうか
     */
    var shouldShowOnDeviceAiNewBadgeInGallery: Boolean by PreferenceDelegate("shouldShowOnDeviceAiNewBadgeInGallery", true)

    /**
     * ブラシのズーム操作の説明チュートリアルを表示するかどうか
     */
    var shouldShowBrushZoomTutorial: Boolean by PreferenceDelegate("shouldShowBrushZoomTutorial", true)

    /**
     * メインページのTutorialを表示するかどうか
     */
    var shouldShowMainPageV2Tutorial: Boolean by PreferenceDelegate("shouldShowMainPageV2Tutorial", true)

    /**
     * Edge AI使用のガイドラインを表示するかどうか
     */
    var shouldShowZenreTiaGuideline: Boolean by PreferenceDelegate("shouldShowZenreTiaGuideline", true)

    /**
     * The home, gallery, sticker list, sticker editor and camera tutorials (the debug tool resets them).
     */
    var shouldShowHomeTutorial: Boolean by PreferenceDelegate("shouldShowHomeTutorial", true)
    /**
     * Like shouldShowHomeTutorial, each of these defaults to true, so a tutorial counts as unseen
     * until its flag is written false. Each key equals the property name, so changing a key string
     * leaves the value saved under the old key unread.
     */
    var shouldShowGalleryTutorial: Boolean by PreferenceDelegate("shouldShowGalleryTutorial", true)
    var shouldShowStickerListTutorial: Boolean by PreferenceDelegate("shouldShowStickerListTutorial", true)
    var shouldShowStickerEditorTutorial: Boolean by PreferenceDelegate("shouldShowStickerEditorTutorial", true)
    var shouldShowCameraTutorial: Boolean by PreferenceDelegate("shouldShowCameraTutorial", true)

    /**
     * This removes every key, accessToken included, so afterwards isFirstLaunch reads false, the
     * shouldShow flags read true and registeredSellerCountry reads "UNINITIALIZED_STRING_VALUE".
     * Reads through this instance see the cleared state at once, even though apply writes to disk
     * later.
     */
    fun clear() {
        preferences.edit().clear().apply()
    }

    /**
     * T is fixed by the type of defaultValue. Only Boolean, Int, Long, Float and String are
     * handled, and any other type throws IllegalArgumentException on the first read or write, not
     * when the delegate is built.
     */
    private inner class PreferenceDelegate<T>(
        private val key: String,
        private val defaultValue: T
    ) : ReadWriteProperty<AppPreferences, T> {
        /**
         * The cast holds because the branch chosen for the default's type returns that same type.
         * For example, accessToken with nothing stored returns "" through getString.
         */
        @Suppress("UNCHECKED_CAST")
        override fun getValue(thisRef: AppPreferences, property: KProperty<*>): T =
            with(thisRef.preferences) {
                // The branch follows the default's type, not the stored value's type. If a key had
                // been saved as another type, the SharedPreferences getter throws
                // ClassCastException. Timestamps default to 0L so they go through getLong, and
                // currentNotificationId defaults to 0 so it goes through getInt.
                when (defaultValue) {
                    is Boolean -> getBoolean(key, defaultValue)
                    is Int -> getInt(key, defaultValue)
                    is Long -> getLong(key, defaultValue)
                    is Float -> getFloat(key, defaultValue)
                    is String -> getString(key, defaultValue)
                    else -> throw IllegalArgumentException()
                } as T
            }

        /**
         * The branch follows the runtime type of the new value. Because each property's declared
         * type matches its default, a write lands in the same slot type the read uses:
         * currentNotificationId = 5 calls putInt.
         */
        override fun setValue(thisRef: AppPreferences, property: KProperty<*>, value: T) {
            // The inner apply is Kotlin's scope function that runs the put on a fresh Editor. The
            // outer apply is SharedPreferences.Editor.apply, which commits to memory right away
            // and to disk in the background. Without the outer call the put would be dropped.
            thisRef.preferences.edit().apply {
                when (value) {
                    is Boolean -> putBoolean(key, value)
                    is Int -> putInt(key, value)
                    is Long -> putLong(key, value)
                    is Float -> putFloat(key, value)
                    is String -> putString(key, value)
                    else -> throw IllegalArgumentException()
                }
            }.apply()
        }
    }

    /**
     * The companion has no members; all key names and defaults live only in the delegate calls
     * above.
     */
    companion object
}
