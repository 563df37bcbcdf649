/*
 * Extends a photo editor activity so that it registers custom tool panels, sets up fonts, stickers
 * and a bad-word validator, and connects its overridden members to app analytics, text checks and
 * the submit screen. onCreate calls initPesdkSettings first. It then builds the snackbar from the
 * seldaNex intent extra and, on large screens, applies system bar insets as margins. onStart logs
 * a screen view and shows that snackbar. The editor type is derived once from the sticker type and
 * decides which screen view is logged and whether trackEditorEvent logs anything. p0 and q0 log a
 * panel event before calling super, n returns a validity result with a message, and t0 starts the
 * submit screen when a result URI exists.
 */
package com.linecorp.caldanor.activity

import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.activity.viewModels
import androidx.core.net.toFile
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updateLayoutParams

import com.linecorp.caldanor.R
import com.linecorp.caldanor.model.SeldaNex
import com.linecorp.caldanor.model.StickerType
import com.linecorp.caldanor.model.viewmodel.FontViewModel
import com.linecorp.caldanor.model.viewmodel.StickerToolPanelViewModel
import com.linecorp.caldanor.model.viewmodel.StickerToolPanelViewModelAssistedFactory
import com.linecorp.caldanor.ui.imgly.CustomAdjustmentToolPanel
import com.linecorp.caldanor.ui.imgly.CustomBrushToolPanel
import com.linecorp.caldanor.ui.imgly.CustomFilterToolPanel
import com.linecorp.caldanor.ui.imgly.CustomStickerToolPanel
import com.linecorp.caldanor.ui.imgly.CustomTextFontOptionToolPanel
import com.linecorp.caldanor.ui.imgly.CustomTextOptionToolPanel
import com.linecorp.caldanor.ui.imgly.CustomTextToolPanel

import editor.EditorResult
import event.TrackingEvent
import event.screenViewEvent
import navigation.Navigator
import screen.IllustEditorScreen
import screen.ImageEditorScreen
import snackbar.CustomSnackbar
import analytics.AnalyticsTracker as TrackingUtil
import app.sticker.validation.BadWordValidator
import app.sticker.validation.ForbiddenCharValidator
import util.isLargeScreen

import javax.inject.Inject

import ly.img.android.pesdk.creatorsstudio.CreatorsStudioPhotoEditorActivity
import ly.img.android.pesdk.ui.model.data.PanelData
import ly.img.android.pesdk.ui.model.state.UiState
import ly.img.android.pesdk.ui.model.state.UiStateMenu

/**
 * 图片编辑页面
 */
class CustomPhotoEditorActivity : CreatorsStudioPhotoEditorActivity() {

    /**
     * Used only for analytics: it picks the screen view that onStart logs and decides whether
     * trackEditorEvent forwards events.
     */
    private enum class EditorType {
        ILLUST_EDITOR,
        IMAGE_EDITOR
    }

    /**
     * Supplies submitNavigator, which builds the intent that t0 starts.
     */
    @Inject
    lateinit var navigator: Navigator

    /**
     * Receives the screen views from onStart and the panel events that trackEditorEvent lets
     * through.
     */
    @Inject
    lateinit var trackingUtil: TrackingUtil

    /**
     * 创建 NG词 Validator 的工厂
     */
    @Inject
    lateinit var badWordValidatorFactory: BadWordValidator.BadWordValidatorFactory

    /**
     * NG词 Validator
     */
    private lateinit var badWordValidator: BadWordValidator

    /**
     * Read from the intent extra keyed "seldaNex". It drives the snackbar message, the editor
     * type, the sticker panel view model and the submit intent.
     */
    private val seldaNex: SeldaNex by IntentExtraDelegate<SeldaNex>("seldaNex")
    /**
     * Null until createSnackbar assigns it in onCreate. onStart shows it through a null check, so
     * it is shown again on every start.
     */
    private var snackbar: CustomSnackbar? = null

    /**
     * Computed once, on first access. For example, a stickerType of ANIMATION gives ILLUST_EDITOR,
     * and any other value gives IMAGE_EDITOR.
     */
    private val editorType: EditorType by lazy {
        if (seldaNex.lanviLio.stickerType == StickerType.ANIMATION) EditorType.ILLUST_EDITOR else EditorType.IMAGE_EDITOR
    }

    /**
     * Activity-scoped; initPesdkSettings passes it stateHandler to set up the editor fonts.
     */
    val fontViewModel: FontViewModel by viewModels()

    @Inject
    lateinit var stickerToolPanelViewModelFactory: StickerToolPanelViewModelAssistedFactory

    /**
     * Created through provideFactory from the injected assisted factory, stateHandler and
     * seldaNex.lanviLio rather than with a default factory.
     */
    val stickerToolPanelViewModel: StickerToolPanelViewModel by viewModels {
        StickerToolPanelViewModel.provideFactory(
            stickerToolPanelViewModelFactory,
            stateHandler,
            seldaNex.lanviLio,
        )
    }

    /**
     * 编辑页面 做沉浸设计
     */
    private fun setupWindowInsets() {
        // Called only from onCreate on large screens. The listener goes on the same root view that
        // the snackbar attaches to.
        val contentView = findViewById<ViewGroup>(R.id.cstContentRoot)
        ViewCompat.setOnApplyWindowInsetsListener(contentView) { view, windowInsets ->
            val insets = windowInsets.getInsets(
                WindowInsetsCompat.Type.systemBars()
            )

            // Apply the system bar insets as margins to the view.
            view.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                // Each side gets its own inset. For example, a 24px status bar and a 48px
                // navigation bar give topMargin 24 and bottomMargin 48, which moves the content
                // out from under the bars.
                leftMargin = insets.left
                topMargin = insets.top
                bottomMargin = insets.bottom
                rightMargin = insets.right
            }
            // On SDK 30 and above the insets are returned as consumed, so they are not dispatched
            // further to child views. On 29 and below the original insets are passed on unchanged.
            if (Build.VERSION.SDK_INT > 29) WindowInsetsCompat.CONSUMED else windowInsets
        }
    }

    private fun initPesdkSettings() {
        // Register the custom tool panels that are not registered yet
        listOf(
            PanelData("imgly_tool_brush", CustomBrushToolPanel::class.java),
            PanelData("imgly_tool_text", CustomTextToolPanel::class.java),
            PanelData("imgly_tool_text_font", CustomTextFontOptionToolPanel::class.java),
            PanelData("imgly_tool_filter", CustomFilterToolPanel::class.java),
            PanelData("imgly_tool_adjustment", CustomAdjustmentToolPanel::class.java),
            PanelData("imgly_tool_sticker_selection", CustomStickerToolPanel::class.java),
        ).forEach { panelData ->
            if (UiState.c(panelData.e()) == null) {
                UiState.a(panelData)
            }
        }

        // Unlike the six panels above, the text options panel goes to UiState.d unconditionally,
        // with no null check first.
        UiState.d(
            PanelData(
                "imgly_tool_text_options",
                CustomTextOptionToolPanel::class.java
            )
        )

        // imgly Font
        fontViewModel.initPesdkFontSettings(stateHandler)

        // Sticker
        stickerToolPanelViewModel.initPesdkStickerSettings()

        // NG Words
        badWordValidator = badWordValidatorFactory.create()
    }

    /**
     * Maps the seldaNex subtype to a message and builds a long, dismissible snackbar on the
     * content root without showing it. onStart shows it.
     */
    private fun createSnackbar(seldaNex: SeldaNex) {

        // This when has no else branch, so a new SeldaNex subtype will not compile until it
        // is mapped to a message here.
        val snackbarMessageId = when (seldaNex) {
            is SeldaNex.Editing, is SeldaNex.Cropping -> {
                // Editing and Cropping share the start message with the gallery and camera sources
                // below.
                R.string.message_creating_sticker_start
            }
            is SeldaNex.UnitTest -> {
                R.string.message_creating_sticker_from_scratch
            }
            is SeldaNex.Creating -> {
                // Split by source. For example, From.Camera gives message_creating_sticker_start
                // and From.Scratch gives message_creating_sticker_from_scratch.
                when (seldaNex.from) {
                    SeldaNex.Creating.From.Gallery,
                    SeldaNex.Creating.From.Camera,
                    SeldaNex.Creating.From.CustomGallery,
                    -> R.string.message_creating_sticker_start
                    SeldaNex.Creating.From.CustomGalleryScratch,
                    SeldaNex.Creating.From.Scratch,
                    -> R.string.message_creating_sticker_from_scratch
                }
            }
        }

        val rootView = findViewById<View>(R.id.cstContentRoot)
        snackbar = CustomSnackbar(
            rootView,
            CustomSnackbar.Duration.LONG,
            iconResId = R.drawable.ic_snackbar,
            messageResId = snackbarMessageId,
            dismissible = true,
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run before n(), which reads the lateinit badWordValidator assigned here and would
        // throw UninitializedPropertyAccessException otherwise. It also makes the first access to
        // stickerToolPanelViewModel, whose factory reads stateHandler and seldaNex.
        initPesdkSettings()

        createSnackbar(seldaNex)

        /**
         * 大屏幕设备全屏铺图
         */
        if (isLargeScreen(this, false)) {
            // Only large screens get inset margins and the full-screen background colour; other
            // devices keep the default window layout.
            setupWindowInsets()
            window.setBackgroundDrawableResource(R.color.bg_screen_full)
        }
    }

    override fun onStart() {
        super.onStart()
        // Logged on every onStart, for both editor types, so returning to the activity logs the
        // screen view again.
        when (editorType) {
            EditorType.ILLUST_EDITOR -> trackingUtil.logEvent(IllustEditorScreen.screenViewEvent())
            EditorType.IMAGE_EDITOR -> trackingUtil.logEvent(ImageEditorScreen.screenViewEvent())
        }
        snackbar?.show()
    }

    override fun p0() {
        // The result of y() on the UiStateMenu state is matched by panel class. Any type other
        // than the four listed logs nothing.
        when (stateHandler[UiStateMenu::class].y()) {
            is CustomFilterToolPanel -> trackEditorEvent(ImageEditorScreen.Effect.Events.viewEffectOption())
            is CustomTextFontOptionToolPanel -> trackEditorEvent(ImageEditorScreen.Font.Events.viewFontOption())
            is CustomTextToolPanel -> trackEditorEvent(ImageEditorScreen.TextEditor.Events.viewTextEditorOption())
            is CustomTextOptionToolPanel -> trackEditorEvent(ImageEditorScreen.TextOption.Events.viewTextEditorTextOption())
            else -> {
            }
        }
        // Logging happens before super.p0(), so the panel is matched before the base
        // implementation runs.
        super.p0()
    }

    override fun q0() {
        // Mirrors p0 with back events, except that the text option panel logs a close event
        // instead.
        when (stateHandler[UiStateMenu::class].y()) {
            is CustomFilterToolPanel -> trackEditorEvent(ImageEditorScreen.Effect.Events.backEffectOption())
            is CustomTextFontOptionToolPanel -> trackEditorEvent(ImageEditorScreen.Font.Events.backFontOption())
            is CustomTextToolPanel -> trackEditorEvent(ImageEditorScreen.TextEditor.Events.backTextEditorOption())
            is CustomTextOptionToolPanel -> trackEditorEvent(ImageEditorScreen.TextOption.Events.closeTextEditorTextOption())
            else -> {
            }
        }
        super.q0()
    }

    /**
     * Events are dropped for ILLUST_EDITOR. For example, with an ANIMATION sticker the panel view
     * and back events are never logged, while the onStart screen view still is.
     */
    fun trackEditorEvent(event: TrackingEvent) {
        if (editorType == EditorType.IMAGE_EDITOR) {
            trackingUtil.logEvent(event)
        }
    }

    /**
     * The checks run in order: forbidden characters, then bad words. Text that fails both gets
     * only the emoji message. Text that passes both returns true with an empty message.
     */
    override fun n(text: String): ly.img.android.pesdk.creatorsstudio.b_2.a_2 {
        return when {
            // A new ForbiddenCharValidator is created on each call, while badWordValidator is the
            // single instance made in initPesdkSettings.
            !ForbiddenCharValidator().isValid(text) -> ly.img.android.pesdk.creatorsstudio.b_2.a_2(
                false,
                getString(R.string.submit_title_not_use_emoji)
            )
            !badWordValidator.isValid(text) -> ly.img.android.pesdk.creatorsstudio.b_2.a_2(
                false,
                getString(R.string.validation_error_prohibited_words)
            )
            else -> ly.img.android.pesdk.creatorsstudio.b_2.a_2(true, "")
        }
    }

    override fun t0(result: EditorResult): Boolean {
        // Without a resultUri nothing is started. toFile accepts only file-scheme URIs, and the
        // resulting absolute path is passed to the submit intent along with seldaNex and null.
        result.resultUri?.let { resultStickerImageFileUri ->
            startActivity(
                navigator.submitNavigator().createIntent(
                    seldaNex,
                    resultStickerImageFileUri.toFile().absolutePath,
                    null,
                )
            )
        }
        // Returns false whether or not the submit screen was started.
        return false
    }
}
