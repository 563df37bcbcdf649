/*
 * Previews one sticker file as it would appear in the app, choosing an animated or a static
 * Compose screen by the sticker type in the arguments. newInstance stores the file path and the
 * serializable type, and the two delegated properties are read under those same keys. Both screens
 * open in SimulatorMode.View. Their callbacks log analytics events through trackingUtil before
 * acting, and the back callbacks log first and then pass the press to the activity's dispatcher.
 * onStart logs that the preview opened.
 */
package caldanor.fragment

import analytics.AnalyticsTracker
import app.screen.StickerPreviewScreen
import app.screen.StickerPreviewScreen.StickerPreviewSection
import analytics2.MediaType2
import analytics2.StickerType2
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import com.linecorp.caldanor.model.StickerType
import java.io.File
import javax.inject.Inject
import app.extension.toRenderType
import app.sticker.screen.AnimatedStickerSimulatorScreen
import app.sticker.screen.SimulatorMode
import app.sticker.screen.StaticStickerSimulatorScreen

/**
 * Display sticker as it would appear in the app (ie: animate a sticker)
 */
class StickerSimulatorFragment : BaseFragment() {

    @Inject
    lateinit var trackingUtil: AnalyticsTracker

    /**
     * These key strings must match the ones written in newInstance.
     */
    private val stickerFilePath by ArgumentDelegate<String>("stickerFilePath")
    private val stickerType by ArgumentDelegate<StickerType>("stickerType")

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                // Only ANIMATION goes to the animated screen; every other type, not just STATIC,
                // takes the bitmap branch.
                if (stickerType == StickerType.ANIMATION) {
                    val file = File(stickerFilePath)
                    val editMode = SimulatorMode.View
                    // Tapping the animated sticker only logs an event and does not change the
                    // screen.
                    val trackAnimatedStickerView = {
                        trackingUtil.logEvent(StickerPreviewSection.StickerPreviewEvents.onSticker())
                    }
                    // Logs the back tap with only the ANIMATED sticker type, unlike the static
                    // branch, which also passes a media type.
                    val trackBack = {
                        trackingUtil.logEvent(StickerPreviewSection.StickerPreviewEvents.onBack(StickerType2.ANIMATED))
                        requireActivity().onBackPressedDispatcher.onBackPressed()
                    }
                    AnimatedStickerSimulatorScreen(
                        stickerFile = file,
                        simulatorMode = editMode,
                        onBackClick = trackBack,
                        onStickerClick = trackAnimatedStickerView,
                    )
                } else {
                    // BitmapFactory.decodeFile returns null when the file is missing or cannot be
                    // decoded, and the !! then throws.
                    val bitmap = BitmapFactory.decodeFile(stickerFilePath)!!
                    val stickerImage = bitmap.asImageBitmap()
                    val editMode = SimulatorMode.View
                    // Logs the back tap, then leaves the simulator.
                    val trackStaticScreenView = {
                        trackingUtil.logEvent(
                            StickerPreviewSection.StickerPreviewEvents.onBack(
                                StickerType2.STATIC,
                                MediaType2.IMAGE
                            )
                        )
                        requireActivity().onBackPressedDispatcher.onBackPressed()
                    }
                    StaticStickerSimulatorScreen(
                        simulatorMode = editMode,
                        stickerBitmap = stickerImage,
                        onBackClick = trackStaticScreenView,
                    )
                }
            }
        }
    }

    companion object {

        fun newInstance(
            stickerFilePath: String,
            stickerType: StickerType
        ): StickerSimulatorFragment {
            return StickerSimulatorFragment().apply {
                arguments = Bundle().apply {
                    putString("stickerFilePath", stickerFilePath)
                    putSerializable("stickerType", stickerType)
                }
            }
        }
    }

    /**
     * Runs on every start, so coming back to this screen from the background logs another open
     * event.
     */
    override fun onStart() {
        super.onStart()
        // For example, STATIC logs with MediaType2.IMAGE, while ANIMATION logs with a null media
        // type.
        val mediaType =
            if (stickerType == StickerType.STATIC) {
                MediaType2.IMAGE
            } else {
                null
            }
        // The model's sticker type is converted with toRenderType before it is logged.
        trackingUtil.logEvent(
            StickerPreviewScreen.openStickerPreview(
                stickerType.toRenderType(),
                mediaType
            )
        )
    }
}
