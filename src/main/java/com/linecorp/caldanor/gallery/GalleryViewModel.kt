/*
 * A ViewModel behind a sticker media picker. It loads device images and/or videos as the gallery
 * config allows, groups them into buckets, and tracks the user's selection in Compose snapshot
 * state. Confirmed choices are checked before one-shot events are emitted. A permission result
 * drives onPermissionResult, then reloadUiAndItem, then reloadItemsAsync under a mutex, then the
 * query helpers, moving the load state from Loading to Loaded. Selection is stored as ids and
 * resolved against _mediaItems through derived state, and every outcome reaches the UI only
 * through the effect flow.
 */
package com.linecorp.caldanor.gallery

import android.app.Application
import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.gallery.pixel.CheckForSemiTransparentPixelUseCase
import app.imageutil.isUriAccessible
import app.mediapermission.PermissionStatus
import app.mediapicker.MediaListItem
import app.mediapicker.MediaLoadState
import app.mediapicker.MediaModels.MediaItem
import app.mediapicker.SelectionState
import app.mediapicker.containsBucket as hasLocalMediaItem
import app.prefs.AppPreferences
import com.linecorp.caldanor.gallery.model.GalleryConfig
import com.linecorp.caldanor.gallery.model.StaticStickerGalleryPickerMode
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import logging.CompositeLogger
import logging.LogTag
import logging.Logger2
import media.query.forEachImage
import media.query.forEachVideo
import media.query.queryImages
import media.query.queryVideos
import video.decoder.VideoDecoder
import java.io.IOException
import kotlin.time.Duration.Companion.seconds

/**
 * ioDispatcher runs the content-resolver queries, URI accessibility checks and decoder probes,
 * keeping them off the main thread that viewModelScope uses by default.
 */
class GalleryViewModel(
    application: Application,
    private val ioDispatcher: CoroutineDispatcher,
    private val userPreferences: AppPreferences,
    private val checkForSemiTransparentPixelUseCase: CheckForSemiTransparentPixelUseCase,
) : AndroidViewModel(application) {

    /* ============================== Data Models ============================== */

    sealed interface GalleryUiEvent {
        /**
         * Emitted only by reloadUiAndItem, when a reload drops ids that were selected.
         */
        object NavigateBack : GalleryUiEvent
        /**
         * Emitted by validateImageAndFinish once every image URI has passed the accessibility
         * check.
         */
        data class FinishSelectingImagesForAnimatedSticker(
            val config: GalleryConfig.ForAnimatedSticker,
            val imageItems: List<MediaItem.ImageItem>
        ) : GalleryUiEvent
        /**
         * Also emitted without any accessibility check when the static picker mode is
         * MultiplePhotoForObdeNexPackage.
         */
        data class FinishSelectingImagesForStaticSticker(
            val config: GalleryConfig.ForStaticSticker,
            val imageItems: List<MediaItem.ImageItem>
        ) : GalleryUiEvent

        /**
         * Emitted only when the decoder opened the video and the duration branch in
         * validateVideoAndFinish allows it.
         */
        data class FinishSelectingVideoForAnimatedSticker(
            val config: GalleryConfig.ForAnimatedSticker,
            val videoItem: MediaItem.VideoItem
        ) : GalleryUiEvent
        object VideoTooLong : GalleryUiEvent
        /**
         * requestSnackBarEvent wraps any caller text in this event.
         */
        data class ShowGeneralMessage(val errorMessage: String) : GalleryUiEvent
        /**
         * Emitted by the image query helper when cursor iteration throws; the reload keeps going
         * with whatever was read.
         */
        object ImagesLoadFailed : GalleryUiEvent
        object VideosLoadFailed : GalleryUiEvent
        /**
         * Emitted asynchronously after the pixel check, and only if the item is still selected
         * when the check returns.
         */
        object SemiTransparentPixelDetected : GalleryUiEvent
        /**
         * Fires on every toggle that lands exactly on the limit. The toggle itself never refuses
         * an add.
         */
        object MaxItemCountReached : GalleryUiEvent
        /**
         * Fires only on the move from nothing selected, counting preselected URIs, to one selected
         * id.
         */
        object FirstItemSelected : GalleryUiEvent
    }

    /* ============================== State ============================== */

    private val _mediaListItems = mutableStateListOf<MediaListItem>()
    /**
     * Starts true and is rewritten at the end of each reloadItemsAsync. The holder itself is
     * passed into MediaLoadState.Loaded.
     */
    private val _noLocalMediaItem = mutableStateOf(true)

    /**
     * A plain list, not snapshot state. Derived states that read it re-evaluate only when a
     * snapshot value they also read changes, such as _selectedIds.
     */
    private val _mediaItems = mutableListOf<MediaItem>()

    /**
     * Recomputes whenever _mediaListItems changes, keeping the buckets in list order.
     */
    private val _mediaBuckets by derivedStateOf {
        _mediaListItems.filterIsInstance<MediaListItem.MediaBucket>().toImmutableList()
    }
    /**
     * Stays in Loading with no actions until a permission result arrives.
     */
    private val _mediaLoadState = mutableStateOf<MediaLoadState>(MediaLoadState.Loading(emptyList()))
    /**
     * These URIs come from outside the gallery. Their count is added to the selected id count in
     * the max-count and first-selection checks.
     */
    private val _selectedUris = mutableStateListOf<Uri>()
    private val _preSelectedItemId = mutableStateOf<Long?>(null)
    /**
     * Null when no id is set or no current bucket has that id, for example after a reload drops
     * the album.
     */
    private val _selectedMediaBucket by derivedStateOf {
        _mediaBuckets.firstOrNull { it.bucketId == _preSelectedItemId.value }
    }

    /**
     * Keeps selection order. Ids are resolved against _mediaItems only when read.
     */
    private val _selectedIds = mutableStateListOf<Long>()
    private val _selectedMediaItems by derivedStateOf {
        // Ids with no matching item are dropped silently. The result follows _selectedIds order.
        _selectedIds.mapNotNull { id -> _mediaItems.firstOrNull { it.id == id } }.toPersistentList()
    }

    /**
     * Reading selectionState from composition subscribes to the selected ids, the bucket id, the
     * bucket list and the preselected URIs.
     */
    private val _selectionState by derivedStateOf {
        SelectionState(
            selectedMediaItems = _selectedMediaItems,
            selectedMediaBucket = _selectedMediaBucket,
            preSelectedMediaItems = _selectedUris.toPersistentList()
        )
    }

    val selectionState: SelectionState
        get() = _selectionState

    /**
     * Has no replay and no buffer, so emit suspends until current collectors take the event, and
     * an event emitted with no collector is lost.
     */
    private val _effect = MutableSharedFlow<GalleryUiEvent>()

    /* ============================== Public State Accessors ============================== */

    val mediaBucketList: ImmutableList<MediaListItem.MediaBucket>
        get() = _mediaBuckets

    /**
     * Returns the live snapshot list itself, so callers can change the preselected URIs directly.
     */
    val selectedUriList: SnapshotStateList<Uri>
        get() = _selectedUris

    val loadState: MediaLoadState
        get() = _mediaLoadState.value

    val effect: SharedFlow<GalleryUiEvent> = _effect.asSharedFlow()

    val preSelectedId: Long?
        get() = _preSelectedItemId.value

    /* ============================== Services / Use Cases ============================== */

    private val applicationContext: Context
        get() = getApplication<Application>().applicationContext

    /**
     * Read from the Application on each access.
     */
    private val contentResolver: ContentResolver
        get() = getApplication<Application>().contentResolver

    /* ============================== MediaStore Job ============================== */

    private var reloadJob: Job? = null
    /**
     * Serializes reloadItemsAsync between reloadUiAndItem and the validation retries. reloadJob
     * cancels only the previous reloadUiAndItem coroutine.
     */
    private val reloadMutex = Mutex()

    /* ============================== UI Event Triggers ============================== */

    fun setPreSelectedId(id: Long?) {
        // Changing it recomputes _selectedMediaBucket and selectionState.
        _preSelectedItemId.value = id
    }

    fun clearSelectedIds() {
        // Preselected URIs are left untouched.
        _selectedIds.clear()
    }

    fun isAnimatedStickerCreationGuideShown(): Boolean {
        return userPreferences.shouldShowAnimatedStickerCreationGuideDialog
    }
    fun updateAnimatedStickerCreationGuideDialog(value: Boolean) {
        userPreferences.shouldShowAnimatedStickerCreationGuideDialog = value
    }

    fun requestSnackBarEvent(message: String) {
        // Launched so non-suspending callers, including validation coroutines, can fire it and
        // carry on without waiting for delivery.
        viewModelScope.launch {
            _effect.emit(GalleryUiEvent.ShowGeneralMessage(message))
        }
    }

    /**
     * Full and partial access both reload. Partial access only sets the flag carried into Loaded.
     */
    fun onPermissionResult(result: PermissionStatus, config: GalleryConfig) {
        when (result) {
            PermissionStatus.Granted -> reloadUiAndItem(config, isPartialPermission = false)
            is PermissionStatus.HasPartialAccess -> reloadUiAndItem(config, isPartialPermission = true)

            PermissionStatus.Denied -> {
                // Denied skips querying entirely. The action list still depends on the current
                // shouldUseOnDeviceAi value.
                setLoadState(MediaLoadState.NoPermission(config.getMediaActions(shouldUseOnDeviceAi)))
            }
        }
    }

    /* ============================== User Action Handlers ============================== */

    fun deselectItem(id: Long) {
        // Does nothing if the id is not selected.
        _selectedIds.remove(id)
    }

    fun toggleMediaItemSelection(
        id: Long,
        maxItemCount: Int,
        checkForSemiTransparentPixel: Boolean
    ) {
        // Both counts are captured before the toggle so the first-selection check can compare
        // before and after.
        val selectedUriCount = _selectedUris.size
        val previousSelectedIds = _selectedIds.size

        if (_selectedIds.contains(id)) {
            _selectedIds.remove(id)
        } else {
            _selectedIds.add(id)
        }

        val currentSelectedIds = _selectedIds.size
        // Example: 0 URIs and 0 ids, then one id is added, so the event fires. With even one
        // preselected URI it never fires.
        if (selectedUriCount == 0 && previousSelectedIds == 0 && currentSelectedIds == 1) {
            viewModelScope.launch {
                _effect.emit(GalleryUiEvent.FirstItemSelected)
            }
        }

        // An equality test. With max 3 and 1 URI, adding a second id gives 1 + 2 = 3 and emits.
        // Deselecting from 4 back to 3 also emits.
        if (selectedUriCount + currentSelectedIds == maxItemCount) {
            viewModelScope.launch {
                _effect.emit(GalleryUiEvent.MaxItemCountReached)
            }
        }

        // Skips the check when it is disabled or when the toggle was a deselect.
        if (!checkForSemiTransparentPixel || !_selectedIds.contains(id)) {
            return
        }

        // An item missing from _mediaItems, or a use case that throws, counts as no
        // semi-transparent pixel.
        viewModelScope.launch {
            val hasSemiTransparentPixel = _mediaItems
                .firstOrNull { it.id == id }
                ?.let { item ->
                    runCatching {
                        checkForSemiTransparentPixelUseCase.execute(item.contentUri)
                    }.getOrDefault(false)
                }
                ?: false

            // Selection is checked again because the user may deselect while the check is
            // suspended.
            if (hasSemiTransparentPixel && _selectedIds.contains(id)) {
                _effect.emit(GalleryUiEvent.SemiTransparentPixelDetected)
            }
        }
    }

    fun onMediaItemConfirmed(
        mediaItem: MediaItem,
        config: GalleryConfig
    ) {
        // A single image is wrapped in a one-element list so both paths share
        // validateImageAndFinish.
        when (mediaItem) {
            is MediaItem.ImageItem -> {
                validateImageAndFinish(listOf(mediaItem), config)
            }
            is MediaItem.VideoItem -> {
                validateVideoAndFinish(mediaItem, config)
            }
        }
    }

    fun validateSelectedItemsAndFinish(
        config: GalleryConfig
    ) {
        // Follows selection order. Video ids are filtered out, so a mixed selection finishes with
        // its images only.
        val imageItems =
            _selectedIds
                .mapNotNull { id -> _mediaItems.firstOrNull { it.id == id } }
                .filterIsInstance<MediaItem.ImageItem>()
        // Returns early because validateImageAndFinish's require would throw on an empty list.
        if (imageItems.isEmpty()) {
            val message = "validateSelectedItemsAndFinish called with no selected image items."
            Logger2.info(message)
            // The same message goes to both loggers.
            CompositeLogger.info(
                throwable = null, logTag = LogTag.GALLERY,
                message = message
            )
            return
        }
        validateImageAndFinish(imageItems, config)
    }

    /* ============================== Internal State Mutators ============================== */

    private var shouldUseOnDeviceAi =
        isOnDeviceAiEnabled() && userPreferences.shouldShowOnDeviceAiNewBadgeInGallery

    /**
     * One-way: after the first call the flag stays false. Later calls return at once, and the
     * persisted preference keeps the badge off for new instances.
     */
    fun releaseInitialState() {
        if (!shouldUseOnDeviceAi) return

        shouldUseOnDeviceAi = false
        _mediaListItems.removeNewBadge()

        // Loaded holds _mediaListItems, which was already cleaned above. Loading and NoPermission
        // keep their own action lists.
        when (val loadState = _mediaLoadState.value) {
            is MediaLoadState.Loading -> loadState.mediaSources.removeNewBadge()
            is MediaLoadState.NoPermission -> loadState.mediaSources.removeNewBadge()
            is MediaLoadState.Loaded -> { }
        }

        userPreferences.shouldShowOnDeviceAiNewBadgeInGallery = false
    }

    private fun setLoadState(state: MediaLoadState) {
        _mediaLoadState.value = state
    }

    /**
     * Cancelling the previous job means only the latest permission result reaches Loaded, even if
     * an earlier one is suspended in the mutex or a query.
     */
    private fun reloadUiAndItem(config: GalleryConfig, isPartialPermission: Boolean) {
        reloadJob?.cancel()
        reloadJob = viewModelScope.launch {
            // Computed once and used for both Loading and the list rebuilt inside
            // reloadItemsAsync.
            val mediaActions = config.getMediaActions(shouldUseOnDeviceAi)
            setLoadState(MediaLoadState.Loading(mediaActions))

            reloadItemsAsync(
                config = config,
                mediaActions = mediaActions
            )
            // Loaded receives _mediaListItems and _noLocalMediaItem themselves.
            setLoadState(MediaLoadState.Loaded(_mediaListItems, _noLocalMediaItem, isPartialPermission))

            // Deselect previous selections if they are no longer accessible.
            val prevSize = _selectedIds.size
            // Example: ids [4, 9] where item 9 disappeared. 9 is removed, the size changes from 2
            // to 1, and NavigateBack is emitted.
            _selectedIds.removeAll { id -> _mediaItems.none { it.id == id } }
            if (prevSize != _selectedIds.size) {
                _effect.emit(GalleryUiEvent.NavigateBack)
            }
        }
    }

    // Every reload, from any caller, holds the lock, so two never interleave on the lists.
    private suspend fun reloadItemsAsync(
        config: GalleryConfig,
        mediaActions: List<MediaListItem.MediaAction>,
    ): Unit = reloadMutex.withLock {
        // From here until the queries finish, the list holds only the action entries.
        _mediaListItems.clear()
        _mediaListItems += mediaActions

        // Results collect in a temporary list, so _mediaItems keeps the previous contents while
        // the queries run.
        val tmpMediaItems = mutableListOf<MediaItem>()
        when (config) {
            is GalleryConfig.ForAnimatedSticker -> {
                val pickerMode = config.pickerMode
                // Videos are queried first, then images. The sort merges both by newest creation
                // time. Without photos, videos keep query order.
                if (pickerMode.allowsVideo()) {
                    queryVideoMediaItems { tmpMediaItems.add(it) }
                }
                if (pickerMode.allowsPhoto()) {
                    queryImagesMediaItem { tmpMediaItems.add(it) }
                    tmpMediaItems.sortByDescending { it.createdTimestamp }
                }
            }
            is GalleryConfig.ForStaticSticker -> {
                // Static stickers take images only, in query order, with no sort.
                queryImagesMediaItem { tmpMediaItems.add(it) }
            }
        }

        _mediaItems.clear()
        _mediaItems.addAll(tmpMediaItems)

        // With no media, the list keeps only the actions and no buckets are built.
        if (_mediaItems.isEmpty()) {
            _noLocalMediaItem.value = true
            return
        }

        // The fixed buckets go ahead of the per-album buckets appended below.
        when (config) {
            is GalleryConfig.ForAnimatedSticker -> {
                val pickerMode = config.pickerMode
                if (pickerMode.isPhotoAndVideo()) {
                    // In photo-and-video mode the recent bucket holds every item, videos and
                    // images together.
                    _mediaListItems += MediaListItem.MediaBucket.createRecent(
                        context = applicationContext,
                        items = _mediaItems.toPersistentList()
                    )
                }
                if (pickerMode.allowsVideo()) {
                    _mediaListItems += MediaListItem.MediaBucket.createAlbum(
                        context = applicationContext,
                        items = _mediaItems.filterIsInstance<MediaItem.VideoItem>().toPersistentList()
                    )
                }
                if (pickerMode.allowsPhoto()) {
                    _mediaListItems += MediaListItem.MediaBucket.createAll(
                        context = applicationContext,
                        items = _mediaItems.filterIsInstance<MediaItem.ImageItem>().toPersistentList()
                    )
                }
            }
            is GalleryConfig.ForStaticSticker -> {
                _mediaListItems += MediaListItem.MediaBucket.createRecent(
                    context = applicationContext,
                    items = _mediaItems.filterIsInstance<MediaItem.ImageItem>().toPersistentList()
                )
            }
        }

        // groupBy keeps the order in which each bucketId first appears, giving one bucket per
        // album across both media types.
        _mediaListItems += _mediaItems
            .groupBy { it.bucketId }
            .map { (key, items) ->
                val albumName = items.first().bucketDisplayName.ifEmpty {
                    applicationContext.getString(R.string.gallery_default_album_name)
                }
                MediaListItem.MediaBucket(
                    bucketId = key,
                    displayName = albumName,
                    items = items.toPersistentList()
                )
            }
            .toImmutableList()

        // Computed with the containsBucket alias over the finished list.
        _noLocalMediaItem.value = !_mediaListItems.hasLocalMediaItem()
    }

    /**
     * onItem runs on the ioDispatcher thread, so the caller's list is filled off the main thread.
     */
    private suspend fun queryImagesMediaItem(
        onItem: (MediaItem.ImageItem) -> Unit
    ) {
        // A null cursor returns without a failure event. Items delivered before an exception stay
        // in the caller's list.
        // The exception is returned instead of thrown, so the rest of the reload still runs and
        // only a failure event is emitted.
        val error = withContext(ioDispatcher) {
            val cursor = contentResolver.queryImages() ?: return@withContext null
            try {
                // use closes the cursor whether iteration finishes or throws.
                cursor.use { cursor ->
                    cursor.forEachImage(onItem)
                }
                null
            } catch (e: Exception) {
                e
            }
        }
        if (error != null) {
            // Logged first, then reported through the effect flow once back in the calling
            // context.
            Logger2.error(error)
            _effect.emit(GalleryUiEvent.ImagesLoadFailed)
        }
    }

    /**
     * Mirrors the image query but emits VideosLoadFailed. Its callback accepts any MediaItem.
     */
    private suspend fun queryVideoMediaItems(
        onItem: (MediaItem) -> Unit
    ) {
        val error = withContext(ioDispatcher) {
            val cursor = contentResolver.queryVideos() ?: return@withContext null
            try {
                cursor.use { cursor ->
                    cursor.forEachVideo(onItem)
                }
                null
            } catch (e: Exception) {
                e
            }
        }
        if (error != null) {
            Logger2.error(error)
            _effect.emit(GalleryUiEvent.VideosLoadFailed)
        }
    }

    /* ============================== Selection Validation ============================== */

    private sealed interface ValidationResult {
        /**
         * Maps decoder outcomes. IllegalArgumentException becomes UnsupportedVideo, IOException or
         * an inaccessible URI becomes ReadFailed, and anything else is wrapped.
         */
        object UnsupportedVideo : ValidationResult
        object ReadFailed : ValidationResult
        data class UnexpectedError(val throwable: Throwable) : ValidationResult
        data class Success(val durationUs: Long) : ValidationResult {
            /**
             * 1.seconds is 1,000,000 µs. For example, 999,999 µs is true and 1,000,000 µs is
             * false.
             */
            val isShortVideo = this.durationUs < 1.seconds.inWholeMicroseconds
        }
    }

    /**
     * The require throws synchronously in the caller, before any coroutine starts.
     */
    private fun validateImageAndFinish(
        imageItems: List<MediaItem.ImageItem>,
        config: GalleryConfig
    ) {
        require(imageItems.isNotEmpty()) { "imageItems must not be empty" }

        viewModelScope.launch {
            // This mode finishes at once, with no accessibility check.
            if (
                config is GalleryConfig.ForStaticSticker &&
                config.pickerMode is StaticStickerGalleryPickerMode.MultiplePhotoForObdeNexPackage
            ) {
                _effect.emit(
                    GalleryUiEvent.FinishSelectingImagesForStaticSticker(
                        config = config,
                        imageItems = imageItems
                    )
                )
                return@launch
            }

            // all stops at the first inaccessible URI.
            val allItemsExist = withContext(ioDispatcher) {
                imageItems.all { item ->
                    item.contentUri.isUriAccessible(
                        context = applicationContext
                    )
                }
            }
            if (allItemsExist) {
                when (config) {
                    is GalleryConfig.ForAnimatedSticker -> {
                        _effect.emit(
                            GalleryUiEvent.FinishSelectingImagesForAnimatedSticker(
                                config = config,
                                imageItems = imageItems
                            )
                        )
                    }
                    is GalleryConfig.ForStaticSticker -> {
                        _effect.emit(
                            GalleryUiEvent.FinishSelectingImagesForStaticSticker(
                                config = config,
                                imageItems = imageItems
                            )
                        )
                    }
                }
            } else {
                // Shows a snackbar, then rebuilds the lists under the mutex. The load state is
                // untouched, and selected ids are not pruned here.
                requestSnackBarEvent(applicationContext.getString(R.string.gallery_image_not_accessible))
                reloadItemsAsync(
                    config = config,
                    mediaActions = config.getMediaActions(shouldUseOnDeviceAi)
                )
            }
        }
    }

    /**
     * The config check runs inside the coroutine, so a wrong config throws there rather than in
     * the caller.
     */
    private fun validateVideoAndFinish(
        videoItem: MediaItem.VideoItem,
        config: GalleryConfig
    ) {
        viewModelScope.launch {
            require(config is GalleryConfig.ForAnimatedSticker) {
                "Video selection is only supported for Animated Sticker"
            }

            val result = withContext(ioDispatcher) {
                // Checked first so an unreachable URI never constructs a decoder.
                val isSourceAvailable = videoItem.contentUri.isUriAccessible(applicationContext)
                if (!isSourceAvailable) return@withContext ValidationResult.ReadFailed
                runCatching {
                    // The decoder is released right after its duration is read, and only on the
                    // success path.
                    VideoDecoder(
                        context = applicationContext,
                        videoUri = videoItem.contentUri,
                    )
                }.fold(
                    onSuccess = { decoder ->
                        val durationUs = decoder.durationUs
                        decoder.release()
                        ValidationResult.Success(durationUs)
                    },
                    onFailure = { e ->
                        when (e) {
                            is IOException -> ValidationResult.ReadFailed
                            is IllegalArgumentException -> ValidationResult.UnsupportedVideo
                            else -> ValidationResult.UnexpectedError(e)
                        }
                    }
                )
            }

            when (result) {
                is ValidationResult.Success -> {
                    // Durations under 1,000,000 µs take the first branch and never finish the
                    // selection.
                    if (result.isShortVideo) {
                        _effect.emit(GalleryUiEvent.VideoTooLong)
                    } else {
                        _effect.emit(
                            GalleryUiEvent.FinishSelectingVideoForAnimatedSticker(
                                config = config,
                                videoItem = videoItem
                            )
                        )
                    }
                }
                ValidationResult.ReadFailed -> {
                    requestSnackBarEvent(applicationContext.getString(R.string.gallery_video_not_accessible))
                    // Same recovery as the image path: a snackbar, then a locked list rebuild.
                    reloadItemsAsync(
                        config = config,
                        mediaActions = config.getMediaActions(shouldUseOnDeviceAi)
                    )
                }
                is ValidationResult.UnexpectedError -> {
                    // Rethrown inside the viewModelScope coroutine, so it goes to that scope's
                    // exception handling.
                    throw result.throwable
                }
                ValidationResult.UnsupportedVideo -> {
                    // Only a message is shown. The lists are not reloaded.
                    requestSnackBarEvent(applicationContext.getString(R.string.gallery_video_not_supported))
                }
            }
        }
    }
}
