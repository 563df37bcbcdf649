package caldanor.fragment

import analytics.AnalyticsTracker
import app.screen.StickerPreviewSection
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
import app.sticker.screen.EditMode
import caldanor.compose.screen.animatedStickerSimulatorScreen
import caldanor.compose.screen.staticStickerSimulatorScreen
import caldanor.mapper.toRenderType

/**
 * Display sticker as it would appear in the app (ie: animate a sticker)
 */
class StickerSimulatorFragment : BaseFragment() {

    @Inject
    lateinit var trackingUtil: AnalyticsTracker

    /**
     * The key strings must match those written in newInstance; a mismatch leaves the argument
     * unreadable.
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
                // Only ANIMATION takes the animated path. Every other type is decoded as a still
                // image, while onStart treats only STATIC as an image.
                if (stickerType == StickerType.ANIMATION) {
                    val file = File(stickerFilePath)
                    val editMode = EditMode.Idle
                    val trackAnimatedStickerView = {
                        trackingUtil.logEvent(
                            StickerPreviewSection.StickerPreviewEvents.onAnimatedView(
                                StickerType2.ANIMATED
                            )
                        )
                    }
                    val trackAnimationReset = {
                        trackingUtil.logEvent(StickerPreviewSection.StickerPreviewEvents.onAnimationReset())
                    }
                    animatedStickerSimulatorScreen(
                        file = file,
                        editMode = editMode,
                        onAnimated = trackAnimatedStickerView,
                        onAnimationReset = trackAnimationReset
                    )
                } else {
                    // The file at stickerFilePath must decode to a bitmap. decodeFile returns null
                    // otherwise, and the !! then throws.
                    val bitmap = BitmapFactory.decodeFile(stickerFilePath)!!
                    val stickerImage = bitmap.asImageBitmap()
                    val editMode = EditMode.Idle
                    // This is handed to the static screen as onInit, so it logs when that screen
                    // initialises.
                    val trackStaticScreenView = {
                        trackingUtil.logEvent(
                            StickerPreviewSection.StickerPreviewEvents.onBack(
                                StickerType2.STATIC,
                                MediaType2.IMAGE
                            )
                        )
                    }
                    staticStickerSimulatorScreen(
                        editMode = editMode,
                        stickerImage = stickerImage,
                        onInit = trackStaticScreenView
                    )
                }
            }
        }
    }

    companion object {

        /**
         * The keys here must stay in step with the ArgumentDelegate names read above.
         */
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

    override fun onStart() {
        super.onStart()
        // Only STATIC sends IMAGE. Any other type logs the preview open with a null media type.
        val mediaType =
            if (stickerType == StickerType.STATIC) {
                MediaType2.IMAGE
            } else {
                null
            }
        trackingUtil.logEvent(
            StickerPreviewSection.openStickerPreview(
                stickerType.toRenderType(),
                mediaType
            )
        )
    }
}
