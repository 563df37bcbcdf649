/*
 * Turns a chosen picture and its mask into styled stickers and passes the chosen one on to the
 * editor. updateSourceImage decodes both images off the main thread into sourceInput. apply takes
 * that input and a style, cancels any running generation, and publishes Loading, then Loaded or
 * Failed, through imageLoadState. onNextClick saves a Loaded bitmap to a temp file and emits
 * NavigateToEditor. One-off navigation and error signals go through effect, while screens collect
 * the guideline flag, the save-in-progress flag, the source and the generation state as
 * StateFlows.
 */
package app.flags

import android.app.Application
import android.net.Uri
import android.util.Size
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.imageutil.isNoSpaceError
import app.prefs.AppPreferences
import app.sticker.decode.BitmapDecoder
import imagegen.ArtStyle
import imagegen.Generator
import imagegen.StickerGenerator
import imagegen.generateBitmap
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger2 as Logger
import zenretia.ZenreTiaProcessor
import zenretia.ZenreTiaTempFileManager
import zenretia.ui.ImageLoadState

/**
 * The AI sticker screens' state: on the style screen, the photo guideline (shown until the user
 * confirms it once) and the way on to the gallery; on the generation screen, the stickers the
 * on-device model makes from the picture and its object's mask, and the one handed to the editor.
 */
class StickerGenerationViewModel(
    private val application: Application,
    private val userPreferences: AppPreferences,
    private val imageLoader: BitmapDecoder,
    private val tempFileManager: ZenreTiaTempFileManager,
    private val ioDispatcher: CoroutineDispatcher,
    private val defaultDispatcher: CoroutineDispatcher,
) : ViewModel(), ZenreTiaProcessor {

    /** Not sealed: each screen handles the effects of its own (the style screen the gallery's). */
    interface Effect {
        data object NavigateToGallery : Effect
        data class NavigateToEditor(val savedImageUri: Uri, val style: ArtStyle) : Effect
        data object ShowInsufficientStorageError : Effect
        data object ShowSaveError : Effect
    }

    /**
     * Replay and buffer are zero, so an effect emitted while no screen collects is dropped, and
     * emit suspends until every current collector has taken it.
     */
    private val effectChannel = MutableSharedFlow<Effect>()
    val effect: SharedFlow<Effect> = effectChannel.asSharedFlow()

    /**
     * Seeded from the stored preference at construction; onGuidelineConfirmed clears both.
     */
    private val showGuideline = MutableStateFlow(userPreferences.shouldShowZenreTiaGuideline)
    val showGuidelineFlow: StateFlow<Boolean> = showGuideline.asStateFlow()

    private val loading = MutableStateFlow(false)
    val loadingFlow: StateFlow<Boolean> = loading.asStateFlow()

    private val source = MutableStateFlow<ZenreTiaProcessor.Input?>(null)
    override val sourceInput: StateFlow<ZenreTiaProcessor.Input?> = source.asStateFlow()

    private val generation = MutableStateFlow<ImageLoadState>(ImageLoadState.UnLoad)
    override val imageLoadState: StateFlow<ImageLoadState> = generation.asStateFlow()

    /**
     * Created on the first apply that needs it, then reused by every later generation.
     */
    private var generator: Generator? = null
    private var generateJob: Job? = null

    /** Counts the generations, so that each card gets a sticker of its own. */
    private var generationCount = 0

    /**
     * Records the guideline as seen, so later visits start without it, then sends the user on to
     * the gallery.
     */
    fun onGuidelineConfirmed() {
        userPreferences.shouldShowZenreTiaGuideline = false
        showGuideline.value = false
        viewModelScope.launch { effectChannel.emit(Effect.NavigateToGallery) }
    }

    fun onPhotoSelectTapped() {
        viewModelScope.launch { effectChannel.emit(Effect.NavigateToGallery) }
    }

    fun updateSourceImage(sourceUri: Uri, maskUri: Uri) {
        viewModelScope.launch {
            runCatching {
                // Both decodes run on ioDispatcher. A failure in either leaves source unchanged
                // and sets the generation state to ImageLoadFailed instead.
                withContext(ioDispatcher) { ZenreTiaProcessor.Input(decode(sourceUri), decode(maskUri)) }
            }.onSuccess { input ->
                source.value = input
            }.onFailure { throwable ->
                Logger.warning(throwable, "Failed to load the source image or its mask")
                generation.value = ImageLoadState.ImageLoadFailed
            }
        }
    }

    /**
     * Caps each side at MAX_IMAGE_SIDE, so the source and the mask come back no larger than 1024
     * pixels on either side.
     */
    private fun decode(uri: Uri) = imageLoader.decodeBitmap2(
        uri,
        BitmapDecoder.Options(
            sizeOption = BitmapDecoder.SizeOption.AtMost(Size(MAX_IMAGE_SIDE, MAX_IMAGE_SIDE)),
            allocatorMode = BitmapDecoder.AllocatorMode.Software,
        ),
    )

    override fun apply(input: ZenreTiaProcessor.Input, style: ArtStyle) {
        // Cancelling the earlier job means only the latest apply can publish Loaded or Failed.
        generateJob?.cancel()
        // Post-increment, so the first call passes level 0, the next 1, and so on; the count also
        // grows for a generation that is later cancelled.
        val level = generationCount++
        generation.value = ImageLoadState.Loading
        generateJob = viewModelScope.launch {
            runCatching {
                val generator = generator
                    ?: StickerGenerator(application, Generator.Options(), defaultDispatcher).also { generator = it }
                generateBitmap(generator, input.source, input.mask, style, level, defaultDispatcher)
            }.onSuccess { bitmap ->
                generation.value = ImageLoadState.Loaded(bitmap, style)
            }.onFailure { throwable ->
                currentCoroutineContext().ensureActive()
                // Reached only while the job is still active, because ensureActive rethrows
                // cancellation; a job cancelled by a newer apply publishes no Failed state.
                Logger.error(throwable, "Sticker generation failed")
                // Failed carries the throwable's message, which may be null.
                generation.value = ImageLoadState.Failed(throwable.message)
            }
        }
    }

    /** Saves the sticker on the front card and hands it to the editor. */
    fun onNextClick() {
        // Nothing happens unless a generation has Loaded; the style stored with that bitmap goes
        // to the editor.
        val loaded = generation.value as? ImageLoadState.Loaded ?: return
        // Ignores a second tap while a save is still running.
        if (loading.value) return
        loading.value = true
        viewModelScope.launch {
            // The name ends in the current time in milliseconds, so successive saves get distinct
            // file names.
            tempFileManager.saveBitmap(loaded.bitmap, "edge_ai_generated_${System.currentTimeMillis()}.png")
                .onSuccess { uri ->
                    effectChannel.emit(Effect.NavigateToEditor(uri, loaded.style))
                }.onFailure { throwable ->
                    Logger.error(throwable, "Failed to save the generated sticker")
                    // A no-space failure gets its own effect; any other save failure shows the
                    // generic save error.
                    effectChannel.emit(
                        if (throwable.isNoSpaceError()) Effect.ShowInsufficientStorageError else Effect.ShowSaveError
                    )
                }
            // Cleared after either outcome, once the effect has been emitted, so the next tap can
            // save again.
            loading.value = false
        }
    }

    private companion object {
        private const val MAX_IMAGE_SIDE = 1024
    }
}
