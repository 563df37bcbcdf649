/*
 * Hosts a Compose screen where the user draws strokes over a source image to select an object,
 * then hands on the source and mask images. onCreate reads the source URI from the launching
 * intent, passes it to the view model, and renders the screen, whose callbacks send strokes,
 * resets and the finish action to the view model. When the view model emits a Complete effect,
 * handleEffect either returns both URIs to the caller or, if a style extra was supplied, starts a
 * masked-sticker activity.
 */
package com.linecorp.caldanor.zenretia.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.core.net.toUri
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.linecorp.caldanor.activity.IntentExtraDelegate
import com.linecorp.caldanor.model.GoogleAIStyle
import com.linecorp.caldanor.model.LanviLio
import app.extension.applySystemBarStyle
import app.flags.ObjectSelectionViewModel
import app.caldanor.routing.RouteNavigator
import zenretia.ui.ObjectSelectionScreen
import effect.FlowCollectEffect
import javax.inject.Inject

class ObjectSelectionActivity : InjectableObjectSelectionActivity() {
    @Inject
    lateinit var appNavigator: RouteNavigator

    private val viewModel: ObjectSelectionViewModel by viewModels()
    private val initialLanviLio by IntentExtraDelegate<LanviLio>("lanviLio")
    /**
     * Whether this is null decides which branch handleEffect takes.
     */
    private val initialStyle by IntentExtraDelegate<GoogleAIStyle?>("edge_ai_image_style")

    override fun onCreate(savedInstanceState: Bundle?) {
        applySystemBarStyle(isLightTheme = false)
        super.onCreate(savedInstanceState)
        // Without a source URI there is nothing to select from, so the activity finishes and
        // onCreate returns before any content is set.
        val sourceImageUri = intent.getStringExtra(EXTRA_SOURCE_IMAGE_URI)
            ?.toUri() ?: run {
            finish()
            return
        }
        viewModel.loadSourceImage(sourceImageUri)

        setContent {
            val state by viewModel.uiState.collectAsStateWithLifecycle()
            ObjectSelectionScreen(
                modifier = Modifier.fillMaxSize(),
                uiState = state,
                onBack = ::cancelSelection,
                onPreviewViewConfigured = viewModel::setPreviewViewInfo,
                onStrokeCompleted = viewModel::addStroke,
                onReset = viewModel::clearSelection,
                onNext = viewModel::onFinishSelection,
            )
            // The when has a single branch, so every Complete effect that is emitted reaches
            // handleEffect.
            FlowCollectEffect(viewModel.effect) {
                when (it) {
                    is ObjectSelectionViewModel.Effect.Complete -> handleEffect(it)
                }
            }
        }
    }

    private fun cancelSelection() {
        setResult(RESULT_CANCELED)
        finish()
    }

    /**
     * With no style, both URIs go back to the caller as strings under the companion keys. With a
     * style, a new activity is started and this one is not finished.
     */
    private fun handleEffect(effect: ObjectSelectionViewModel.Effect.Complete) {
        val style = initialStyle
        if (style == null) {
            setResult(
                RESULT_OK,
                Intent()
                    .putExtra(EXTRA_SOURCE_IMAGE_URI, effect.sourceImageUri.toString())
                    .putExtra(EXTRA_MASK_IMAGE_URI, effect.maskImageUri.toString())
            )
            finish()
            return
        }
        startActivity(
            appNavigator.lanviLioIntentFactory.createMaskedStickerIntent(
                lanviLio = initialLanviLio,
                sourceImageUri = effect.sourceImageUri,
                maskImageUri = effect.maskImageUri,
                imageStyle = style,
            )
        )
    }

    companion object {
        /**
         * The same key carries the source URI in both the launch intent and the result intent.
         */
        private const val EXTRA_SOURCE_IMAGE_URI = "edge_ai_source_image_uri"
        private const val EXTRA_MASK_IMAGE_URI = "edge_ai_mask_image_uri"

        fun createIntent(context: Context, sourceImageUri: Uri): Intent {
            return Intent(context, ObjectSelectionActivity::class.java)
                .putExtra(EXTRA_SOURCE_IMAGE_URI, sourceImageUri.toString())
        }
    }
}
