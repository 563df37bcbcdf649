/*
 * Hosts a Compose screen for generating an AI sticker from an image. It starts from optional
 * intent extras: an existing LanviLio, a source image, a mask image and a style. onCreate hands
 * the source and mask to StickerGenerationViewModel and then draws the screen with a loading
 * overlay. It also listens for one-off effects from the ViewModel. The navigate effect leads to
 * navigateToEditor, which opens the saved image in the editor, and the two error effects show
 * short toasts.
 */
package com.linecorp.caldanor.zenretia.activity

import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.linecorp.caldanor.activity.IntentExtraDelegate
import com.linecorp.caldanor.editor.model.project.ProjectBaseType
import com.linecorp.caldanor.model.GoogleAIStyle
import com.linecorp.caldanor.model.StickerCreationSource
import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.model.StickerType
import effect.FlowCollectEffect
import zenretia.ui.AIStickerGenerationScreen
import imagegen.ArtStyle
import kotlinx.coroutines.launch
import app.ui.component.FullLoadingDialog
import editornav.EditorNavigator
import resources.R.string as StringIds
import app.style.toAiStyleType
import app.style.toGoogleAIStyle
import app.extension.applySystemBarStyle
import app.sticker.usecase.CreateTempLanviLioWithAutoIdUseCase
import app.flags.StickerGenerationViewModel

class ZenreTiaActivity : InjectableZenreTiaActivity() {

    /**
     * Both lateinit properties must be set before navigateToEditor runs; reading either one unset
     * throws UninitializedPropertyAccessException.
     */
    lateinit var createTempLanviLioWithAutoIdUseCase: CreateTempLanviLioWithAutoIdUseCase
    lateinit var editorNavigator: EditorNavigator

    // Values passed in through intent extras
    private val initialLanviLio: LanviLio? by IntentExtraDelegate<LanviLio>("lanviLio")
    private val initialSourceImageUri: Uri? by IntentExtraDelegate<Uri>("edge_ai_source_image_uri")
    /**
     * The mask is only used together with the source: onCreate forwards neither URI unless both
     * extras are present.
     */
    private val initialMaskImageUri: Uri? by IntentExtraDelegate<Uri>("edge_ai_mask_image_uri")
    /**
     * Only the initial on-screen style; the style used for navigation comes from the
     * NavigateToEditor effect instead.
     */
    private val initialStyle: GoogleAIStyle? by IntentExtraDelegate<GoogleAIStyle>("edge_ai_image_style")

    private val viewModel by viewModels<StickerGenerationViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        applySystemBarStyle(true)
        super.onCreate(savedInstanceState)

        // Initialize ViewModel with data from intent
        initialSourceImageUri?.let { sourceUri ->
            initialMaskImageUri?.let { maskUri ->
                viewModel.updateSourceImage(sourceUri, maskUri)
            }
        }

        setContent {
            // Effects are handled once each as they are emitted, unlike loadingFlow below, which
            // is held as state and redrawn.
            FlowCollectEffect(viewModel.effect) { effect ->
                when (effect) {
                    is StickerGenerationViewModel.Effect.NavigateToEditor -> {
                        navigateToEditor(uri = effect.savedImageUri, style = effect.style)
                    }

                    StickerGenerationViewModel.Effect.ShowInsufficientStorageError -> {
                        Toast.makeText(
                            this@ZenreTiaActivity,
                            getString(StringIds.insufficientStorageError),
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                    StickerGenerationViewModel.Effect.ShowSaveError -> {
                        Toast.makeText(
                            this@ZenreTiaActivity,
                            getString(StringIds.saveError),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }

            val loading by viewModel.loadingFlow.collectAsStateWithLifecycle()
            // Without a style extra the screen falls back to JP_ANIME.
            val style = initialStyle?.toAiStyleType() ?: ArtStyle.JP_ANIME
            AIStickerGenerationScreen(
                imageGenerator = viewModel,
                onConfirmClick = viewModel::onNextClick,
                imageStyle = style,
                modifier = Modifier.fillMaxSize(),
                onBackClick = ::finish
            )

            // The dialog is drawn after the screen, so it covers it while loading is true.
            if (loading) {
                FullLoadingDialog()
            }
        }
    }

    /**
     * The work runs in lifecycleScope, so it is cancelled if the activity is destroyed before the
     * project opens. The returned Job is ignored by the effect handler.
     */
    private fun navigateToEditor(uri: Uri, style: ArtStyle) = lifecycleScope.launch {
        // Passing a LanviLio extra reuses it, while leaving it out creates a new temporary STATIC
        // one on each navigation.
        val lanviLio = initialLanviLio
            ?: run { createTempLanviLioWithAutoIdUseCase(StickerType.STATIC) }
        // Converts the ArtStyle back to GoogleAIStyle, so the editor records where the image came
        // from in its own type.
        val source = StickerCreationSource.GoogleAI(style.toGoogleAIStyle())
        editorNavigator.openProject(
            activity = this@ZenreTiaActivity,
            pickMediaType = ProjectBaseType.Image.SingleImage(uri, source),
            lanviLio = lanviLio,
            obdeNexId = null
        )
    }
}
