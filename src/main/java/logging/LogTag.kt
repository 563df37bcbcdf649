/*
 * Fixed set of tags that callers pass to Logger methods to mark which area of the app a message
 * comes from. Each constant carries a display string. For some constants this is a class name,
 * optionally followed by "#" or "." and a method; for others it simply repeats the constant's
 * name.
 */
package logging

enum class LogTag(
    val tag: String,
) {
    APP_LIFECYCLE_OBSERVER("AppLifeCycleObserver"),
    APP_OLD_KEYSTORE_USAGE("AppOldKeystoreUsage"),
    APP_DEBUG("AppDebug"),
    ACCOUNT_MANAGER("AccountManager"),
    /**
     * The "#" form narrows a tag to one method, here the login step of the area that
     * ACCOUNT_MANAGER covers.
     */
    ACCOUNT_MANAGER_LOGIN("AccountManager#Login"),
    APP_EVENT_BUS("AppEventBus"),
    URI_UTILS("UriUtils"),
    GENERAL_DATA_MANAGER("GeneralDataManager"),
    GROUP_FILE_MANAGER("GroupFileManager"),
    LCM_API_ERROR("LcmApiError"),
    NON_LCM_API_ERROR("NonLcmApiError"),
    STAMP_FILE_MANAGER("StampFileManager"),
    STORE_CREATED_STICKER_USE_CASE_STORE_STICKER_IMAGES("StoreCreatedStickerUseCase#storeStickerImages"),
    /**
     * Tag strings need not match constant names; this one names a view model.
     */
    EDIT_AUTHOR_NAME("EditAuthorNameViewModel"),
    PUSH_NOTIFICATION("PushNotification"),
    STICKER_LIST_ACTIVITY("StickerListActivity"),
    STICKER_LIST_VIEW_MODEL("StickerListViewModel"),
    PACKAGE_END_ACTIVITY("PackageEndActivity"),
    EDIT_IMAGE_VIEW_MODEL_STICKER_ACTION("EditImageViewModel.seldaNex"),
    EDIT_IMAGE_VIEW_MODEL_DETECT("EditImageViewModel.detect"),
    IMAGE_LOADER("ImageLoader"),
    TRIMMING_GRABCUT_SCREEN_DO_GRABCUT("TrimmingGrabCutScreen#doGrabCut"),
    DECO_STICKER_REPOSITORY("DecoStickerRepository"),
    MAIN_PAGE_ACTIVITY("MainPageActivity"),
    FONT_DOWNLOADED_STATE_INTEGRITY_ERROR("FontDownloadedStateIntegrityError"),
    /**
     * From here on, each tag string is the constant's own name.
     */
    ANIMATED_STICKER_VALIDATION_ERROR("ANIMATED_STICKER_VALIDATION_ERROR"),
    APNG_DECODER_ERROR("APNG_DECODER_ERROR"),
    VIDEO_PLAYER_ERROR("VIDEO_PLAYER_ERROR"),
    APNG_GENERATION_ERROR("APNG_GENERATION_ERROR"),
    SAVE_ANIMATED_STICKER_ERROR("SAVE_ANIMATED_STICKER_ERROR"),
    STATIC_STICKER_GENERATION_ERROR("STATIC_STICKER_GENERATION_ERROR"),
    SAVE_STATIC_STICKER_ERROR("SAVE_STATIC_STICKER_ERROR"),
    ON_DEVICE_AI("ON_DEVICE_AI"),
    QUERY_IMAGE_URI_ERROR("QUERY_IMAGE_URI_ERROR"),
    FONT_OPERATION_ERROR("FONT_OPERATION_ERROR"),
    FACE_DETECTION_ERROR("FACE_DETECTION_ERROR"),
    EDITOR_ERROR("EDITOR_ERROR"),
    DECO_FRAME_PACKAGE_ERROR("DECO_FRAME_PACKAGE_ERROR"),
    /**
     * Unlike the constants just above, its tag string differs from its name.
     */
    GALLERY("Gallery"),
}
