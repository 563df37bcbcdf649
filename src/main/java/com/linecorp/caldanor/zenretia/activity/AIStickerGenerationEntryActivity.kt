/*
 * Hosts a Compose screen where the user picks an art style and then opens the gallery with it.
 * Both screen callbacks store the chosen style in selectedStyle before notifying the view model.
 * The view model's NavigateToGallery effect then reads that field to launch the gallery with the
 * converted style and the LanviLio from the intent. The style sheet's enabled state follows
 * showGuidelineFlow, and devices DeviceSupport does not report as Pixel get an info screen
 * instead.
 */
package com.linecorp.caldanor.zenretia.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import imagegen.ArtStyle
import com.linecorp.caldanor.activity.IntentExtraDelegate
import com.linecorp.caldanor.model.LanviLio
import effect.FlowCollectEffect
import app.device.DeviceSupport
import melravan.GalleryLauncher
import javax.inject.Inject
import zenretia.ui.StyleSelectionScreen
import zenretia.ui.UnsupportedOnDeviceInfoScreen
import app.style.toGoogleAIStyle
import app.extension.applySystemBarStyle
import app.flags.StickerGenerationViewModel

class AIStickerGenerationEntryActivity : InjectableAIStickerGenerationEntryActivity() {

    /**
     * Read from the intent extra under the key "lanviLio".
     */
    private val initialLanviLio: LanviLio by IntentExtraDelegate("lanviLio")

    // Style picked on the selection screen, used when the gallery is opened
    private var selectedStyle: ArtStyle? = null
    private val viewModel: StickerGenerationViewModel by viewModels()

    @Inject lateinit var galleryNavigator: GalleryLauncher

    override fun onCreate(savedInstanceState: Bundle?) {
        applySystemBarStyle(true)
        super.onCreate(savedInstanceState)

        setContent {
            // Collected with lifecycle awareness, so updates pause while the activity is below
            // STARTED and resume afterwards.
            val showStyleSheet by viewModel.showGuidelineFlow.collectAsStateWithLifecycle()
            FlowCollectEffect(viewModel.effect) { effect ->
                when (effect) {
                    StickerGenerationViewModel.Effect.NavigateToGallery -> {
                        // With no style stored yet, the effect is dropped and nothing opens.
                        selectedStyle?.let { style ->
                            galleryNavigator.launchGoogleAiStyle(
                                context = this@AIStickerGenerationEntryActivity,
                                lanviLio = initialLanviLio,
                                imageStyle = style.toGoogleAIStyle()
                            )
                        }
                    }
                    else -> {}
                }
            }

            // Both callbacks must set selectedStyle before calling the view model, since the
            // resulting effect reads it.
            if (DeviceSupport.isPixelDevice) {
                StyleSelectionScreen(
                    enabled = showStyleSheet,
                    onGuidelineConfirmClick = { style ->
                        selectedStyle = style
                        viewModel.onGuidelineConfirmed()
                    },
                    onStyleSelect = { style ->
                        selectedStyle = style
                        viewModel.onPhotoSelectTapped()
                    },
                    modifier = Modifier.fillMaxSize(),
                )
            } else {
                UnsupportedOnDeviceInfoScreen(modifier = Modifier.fillMaxSize())
            }
        }
    }
}
