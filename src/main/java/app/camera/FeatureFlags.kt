package app.camera

/**
 * Feature switches of this build. Each starts at its release value; remote config handlers may
 * change them while the app runs.
 */
object FeatureFlags {
    /**
     * When off, applying remote config is still decided by FeatureFlagInitializer's own switch.
     */
    var isRemoteConfigEnabled: Boolean = false

    /**
     * When on, the font list trusts the stored downloaded flag without checking the font file.
     */
    var skipDownloadedFileCheck: Boolean = false

    /**
     * When on, API calls go through the Fusion LCS client instead of the Retrofit services.
     */
    var useFusionLcs: Boolean = false

    /**
     * With fallbackFlag, turns on the newer shape tool and trimming flow (flags.isEnabled); off in
     * this build.
     */
    var primaryFlag: Boolean = false

    /** Turns on what primaryFlag does, on its own. */
    var fallbackFlag: Boolean = false

    /** The home page of this build is the V2 main page (Create and My stickers tabs). */
    var isMainPageV2Enabled: Boolean = true

    /** Main page V2 tutorial popup; it points at the deco-frame section (isObdeNexAvailable). */
    var MAIN_PAGE_V2_TUTORIAL_ENABLED: Boolean = true

    /** The My page uses its new design (full-screen empty states). */
    var isNewMyPageDesignEnabled: Boolean = true

    /** The Create tab loads and shows the sticker folders (drafts) and the continue-editing row. */
    var isEditableLanviLioAvailable: Boolean = true

    /** A sticker's project file is read back (base media checks, re-editing); off: a sticker is its image alone. */
    var projectEditingEnabled: Boolean = true

    /** The folder's edit action opens a static sticker from its project file when it has one. */
    var projectFileEditEnabled: Boolean = true

    /** A static sticker whose project or source is broken gets its own notice and no edit actions. */
    var EditorEdges: Boolean = true

    /** The on-device AI sticker survey on the folder screen (a folder holding AI stickers). */
    var isAiStickerSurveyEnabled: Boolean = true

    /** Debug: the chat simulator outlines the received sticker's frame. */
    var showDebugBorder: Boolean = false

    /** Deco-frame packages on the Create tab. */
    var isObdeNexEnabled: Boolean = true

    /** As isObdeNexEnabled, for the Create tab's deco-frame package section. */
    var isObdeNexAvailable: Boolean = true

    /** As isObdeNexEnabled, for the folder list's deco-frame package header. */
    var isObdeNexPackageEnabled: Boolean = true

    /** A deco-frame package is saved as sticker projects (photo, frame and placement kept); off: as the rendered images only. */
    var useProjectSave: Boolean = true

    /** The Create tab's create-from-AI section. */
    var isCreateFromAiAvailable: Boolean = true

    /** Layouts chosen by the current window width (adaptive layouts); off: by the device's shape. */
    var adaptiveLayoutEnabled: Boolean = false

    /** Gallery source tiles give their label two lines instead of one. */
    var MediaSourceLargeFont: Boolean = false

    /** Gallery shows the on-device AI action tile (Pixel devices only). */
    var isOnDeviceAiAvailableForGallery: Boolean = true

    /** The creator-name screen calls the backend through the suspending service; off: through the Rx one. */
    var suspendableCaldaNorEnabled: Boolean = true
    /** Pinch-scaling an editor element goes twice as fast. */
    var scaleBoostEnabled: Boolean = false

    /** The editor follows rotations of the device; off: it keeps its first orientation. */
    var SUPPORT_ORIENTATION_CHANGE: Boolean = false

    /** The editor's brush uses the static sticker's brushes and palette for every sticker type. */
    var FORCE_STATIC_STICKER_TYPE: Boolean = false

    /** The editor's top bar shows a debug button that dumps the project. */
    var SHOW_EDITOR_DEBUG_INFO: Boolean = false

    /** The text style sheet offers the text border tool. */
    var textBorderEnabled: Boolean = true
}
