/*
 * Customizes the editor's sticker panel. It follows a view model's UI state and effect flows to
 * toggle a progress overlay, the header buttons and grid refreshes, downloads each chosen
 * sticker's image with Coil before it is added, and sends click logs for sticker and category
 * taps. When the sticker grid stops scrolling, a polling coroutine checks each visible thumbnail's
 * image source and schedules forced reloads for remote thumbnails that stalled or failed. All
 * panel coroutines share one main-dispatcher scope with a SupervisorJob, and onDetached cancels
 * that scope.
 */
package com.linecorp.caldanor.ui.imgly

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.RelativeLayout

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView

import clicklog.AcLogger
import clicktarget.ClickTarget

import coil.Coil
import coil.request.ImageRequest
import coil.request.SuccessResult

import com.linecorp.caldanor.R
import com.linecorp.caldanor.activity.CustomPhotoEditorActivity
import com.linecorp.caldanor.model.LocalStickerCategory
import com.linecorp.caldanor.model.RemoteImageSource
import com.linecorp.caldanor.model.isLcsSticker
import com.linecorp.caldanor.model.isRecentSticker
import com.linecorp.caldanor.model.viewmodel.StickerToolPanelViewModel

import logging.Logger2 as DebugLogger

import dialog.ErrorDialogs

import dispatcher.DispatcherProvider

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import ly.img.android.pesdk.backend.model.config.ImageStickerAsset
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.DataSourceInterface
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.StickerToolPanel
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem
import ly.img.android.pesdk.ui.panels.item.ImageStickerItem
import ly.img.android.pesdk.ui.panels.item.StickerCategoryItem
import ly.img.android.pesdk.ui.widgets.ImageSourceView

class CustomStickerToolPanel(
    stateHandler: StateHandler
) : StickerToolPanel(stateHandler) {
    companion object {
        /**
         * Gap between two polling passes over the visible thumbnails; with the 30 s limit below,
         * one monitoring run makes roughly 30 passes at most.
         */
        private const val THUMBNAIL_LOADING_STATUS_POLLING_INTERVAL_MS = 1_000L
        /**
         * Upper bound for one monitoring run, measured from its start with
         * System.currentTimeMillis; the loop stops earlier as soon as a pass finds nothing
         * pending.
         */
        private const val MAX_THUMBNAIL_LOADING_STATUS_MONITORING_TIME_MS = 30_000L
    }

    private lateinit var viewModel: StickerToolPanelViewModel
    /**
     * Lets onCategoryItemClick skip logging for the first category click after each Ready state,
     * which resets it to false; later clicks are logged.
     */
    private var hasInitialCategoryItemClicked = false

    private var menuUiState: UiStateMenu? = null
    /**
     * Scope for every coroutine this panel launches. SupervisorJob keeps one failed child from
     * cancelling its siblings, and cancelling the scope stops the flow collectors and the
     * thumbnail jobs together.
     */
    private val coroutineScope = CoroutineScope(DispatcherProvider.main().plus(SupervisorJob()))

    private var progressScreen : RelativeLayout? = null
    private var stickerItemGridView: RecyclerView? = null

    // Monitors the grid's ImageSourceView thumbnails after scrolling stops
    // and force reloads the ones that are not loaded properly
    private var decoStickerThumbnailLoadingStatusMonitoringJob: Job? = null
    /**
     * Delayed force-reload jobs keyed by adapter position, so a position has at most one waiting
     * reload; only jobs with a positive initial wait are stored, and each new idle scroll cancels
     * and clears them all.
     */
    val pendingDecoStickerThumbnailReloadJobs = hashMapOf<Int, Job>()

    override fun getLayoutResource(): Int {
        return R.layout.caldanor_editor_panel_sticker
    }

    override fun onAttached(context: Context?, panelView: View) {
        // The view model comes from CustomPhotoEditorActivity, so with any other context the panel
        // skips both its own setup and the superclass setup.
        if (context !is CustomPhotoEditorActivity) return

        menuUiState = stateHandler.m(UiStateMenu::class.java)
        // The safe cast leaves this null if the view is missing or is not a RelativeLayout, and
        // every later visibility change is then skipped through the safe call.
        progressScreen = panelView.findViewById<View>(R.id.progress_screen_container) as? RelativeLayout

        super.onAttached(context, panelView)

        viewModel = context.stickerToolPanelViewModel

        // The listener starts thumbnail monitoring each time the grid comes to rest; onDetached
        // removes this same listener instance.
        stickerItemGridView = panelView.findViewById<CustomGridListView>(
            R.id.sticker_item_grid_view
        )?.also { gridListView ->
            gridListView.addOnScrollListener(stickerItemGridViewOnScrollListener)
        }

        // Each subscribe call launches its own child collector and returns at once, so this
        // coroutine ends right away while the collectors run until the scope is cancelled.
        coroutineScope.launch {
            subscribeUiState()
            subscribeEffect()
        }
    }

    override fun onDetached() {
        // Cancelling the scope ends the flow collectors, the monitoring job and any waiting reload
        // jobs.
        coroutineScope.cancel()
        stickerItemGridView?.removeOnScrollListener(stickerItemGridViewOnScrollListener)
        super.onDetached()
    }

    /**
     * Sticker items get a usage update and a click log, and category items may be logged; every
     * item, including other types, is then passed to the superclass.
     */
    override fun onItemClick(entity: AbstractIdItem) {
        when(entity) {
            is ImageStickerItem -> onStickerItemClick(entity)
            is StickerCategoryItem -> onCategoryItemClick(entity)
        }

        super.onItemClick(entity)
    }

    /**
     * These data-source callbacks have empty bodies, so list change notifications do nothing in
     * this panel.
     */
    override fun listInvalid(data: MutableList<*>) {
    }

    override fun listItemRemoved(data: MutableList<*>, index: Int) {
    }

    override fun listItemsRemoved(data: MutableList<*>, from: Int, to: Int) {
    }

    override fun listItemChanged(data: MutableList<*>, index: Int) {
    }

    override fun listItemAdded(data: MutableList<*>, index: Int) {
    }

    override fun listItemsAdded(data: MutableList<*>, from: Int, to: Int) {
    }

    override fun beforeListItemsRemoved(data: MutableList<*>, from: Int, to: Int) {
    }

    override fun beforeListItemRemoved(data: MutableList<*>, index: Int) {
    }

    /**
     * The sticker image is downloaded with Coil before the inherited handling runs, with hardware
     * bitmaps turned off for this request. The overlay and disabled header buttons cover the wait.
     * The work runs in the activity's lifecycleScope, not the panel scope. Only a SuccessResult
     * passes the asset on to super.chooseSticker; any other result resets clickedOnSticker and
     * shows a download error dialog.
     */
    override fun chooseSticker(imageStickerAsset: ImageStickerAsset) {
        activity.lifecycleScope.launch {
            enableHeaderButtonsAndBackButton(false)
            progressScreen?.visibility = View.VISIBLE

            val url = imageStickerAsset.source.uri
            val request = ImageRequest.Builder(activity)
                .allowHardware(false)
                .data(url)
                .build()

            val result = Coil.imageLoader(activity).execute(request)

            progressScreen?.visibility = View.GONE
            enableHeaderButtonsAndBackButton(true)

            if (result is SuccessResult) {
                super.chooseSticker(imageStickerAsset)
            } else {
                clickedOnSticker = false
                ErrorDialogs.show(activity, R.string.caldanor_sticker_download_error)
            }
        }
    }

    /**
     * Records usage of the tapped sticker id through the view model, then sends a sticker item
     * click log.
     */
    private fun onStickerItemClick(stickerItem: ImageStickerItem) {
        val stickerId = stickerItem.id
        viewModel.createOrUpdateCustomStickerUsage(stickerId)

        AcLogger.sendClickLog(
            this,
            ClickTarget.Editor.Sticker.stickerItem(),
        )
    }

    /**
     * The first category click after each Ready state only sets the flag and is not logged. Later
     * clicks map the category id to the LCS, recent or other click target. Example: after Ready,
     * tapping category A and then the recent category logs only the second tap, as recentCategory.
     */
    private fun onCategoryItemClick(categoryItem: StickerCategoryItem) {
        if(hasInitialCategoryItemClicked) {
            val screenId = when (categoryItem.id) {
                LocalStickerCategory.LCS_STICKER.categoryId -> {
                    ClickTarget.Editor.Sticker.lcsCategory()
                }

                LocalStickerCategory.RECENT_STICKER.categoryId -> {
                    ClickTarget.Editor.Sticker.recentCategory()
                }

                else -> {
                    ClickTarget.Editor.Sticker.otherCategory()
                }
            }

            AcLogger.sendClickLog(
            this,
            screenId
        )
        }
        else hasInitialCategoryItemClicked = true
    }

    @SuppressLint("BinaryOperationInTimber")
    private fun reloadDecoStickerThumbnailsIfNecessary(diffGridTilesView: RecyclerView) {
        // Does nothing while the grid adapter is null. Otherwise it first cancels the previous
        // monitoring job and every waiting reload, so only one monitoring run is active at a time.
        val hasAdapter = gridAdapter ?: return
        decoStickerThumbnailLoadingStatusMonitoringJob?.cancel()

        pendingDecoStickerThumbnailReloadJobs.values.forEach {
            it.cancel()
        }
        pendingDecoStickerThumbnailReloadJobs.clear()

        decoStickerThumbnailLoadingStatusMonitoringJob = coroutineScope.launch {
            val deadline = System.currentTimeMillis() + MAX_THUMBNAIL_LOADING_STATUS_MONITORING_TIME_MS

            while(System.currentTimeMillis() <= deadline) {
                // View holders are not read while the RecyclerView is computing layout, so the
                // pass is retried after 100 ms; these retries still count against the deadline.
                if (diffGridTilesView.isComputingLayout) {
                    delay(100)
                    continue
                }

                // Each pass walks all adapter positions but only inspects those with a bound view,
                // and it skips thumbnails from a local source. Remote thumbnails still downloading
                // are only counted as pending. Downloaded ones not yet shown get a reload after
                // 100 ms unless their bitmap appears first. Ones for which hasSourceAndBitmap is
                // false get an immediate reload.
                val pendingItemIndices = arrayListOf<Int>()
                val needForceReloadIndices = arrayListOf<Int>()

                for (itemIndex in hasAdapter.data.indices) {
                    val imageSourceView = findVisibleImageSourceViewAt(diffGridTilesView, itemIndex) ?: continue

                    if (isShowingLocalImageSource(imageSourceView)) {
                        continue
                    }

                    if (isDownloadingImageBitmap(imageSourceView)) {
                        DebugLogger.debug("item at [$itemIndex] is downloading bitmap.")
                        pendingItemIndices.add(itemIndex)
                    } else if (isLoadingDownloadedBitmap(imageSourceView)) {
                        DebugLogger.debug("item at [$itemIndex] is loading downloaded bitmap to view.")
                        scheduleDecoStickerThumbnailForceReload(
                            itemIndex = itemIndex,
                            decoStickerImageSourceView = imageSourceView,
                            initialWaitTime = 100,
                        )
                        pendingItemIndices.add(itemIndex)
                    } else if (!imageSourceView.hasSourceAndBitmap()) {
                        DebugLogger.debug("item at [$itemIndex] need force reload. The bitmap download may be failed. Or the view failed to load downloaded bitmap")
                        scheduleDecoStickerThumbnailForceReload(
                            itemIndex = itemIndex,
                            decoStickerImageSourceView = imageSourceView,
                            initialWaitTime = 0,
                        )
                        needForceReloadIndices.add(itemIndex)
                    }
                }

                // The run stops early only when a whole pass found nothing pending and nothing
                // needing reload. Otherwise it waits one polling interval and repeats until the
                // deadline, so a thumbnail still downloading after 30 s is left as it is.
                if (pendingItemIndices.isEmpty() && needForceReloadIndices.isEmpty()) {
                    DebugLogger.debug("All deco sticker thumbnails are loaded.")
                    break
                }
                delay(THUMBNAIL_LOADING_STATUS_POLLING_INTERVAL_MS)
            }
        }
    }

    /**
     * True only when the view shows a RemoteImageSource whose isDownloading is set; any other
     * source gives false.
     */
    private fun isDownloadingImageBitmap(imageSourceView: ImageSourceView) : Boolean {
        val remoteImageSource = imageSourceView.currentImageSource as? RemoteImageSource
        return remoteImageSource?.isDownloading == true
    }

    /**
     * Downloaded but not yet shown means the remote source reports isDownloaded while the view
     * still has pending content from an asynchronous load.
     */
    private fun isLoadingDownloadedBitmap(imageSourceView: ImageSourceView) : Boolean {
        val remoteImageSource = imageSourceView.currentImageSource as? RemoteImageSource
        val isBitmapDownloaded = remoteImageSource?.isDownloaded == true
        val isWaitingAsyncLoadToComplete = imageSourceView.hasPendingContent()

        return isWaitingAsyncLoadToComplete && isBitmapDownloaded
    }

    /**
     * Any source that is not a RemoteImageSource, including null, counts as local, and the monitor
     * skips it.
     */
    private fun isShowingLocalImageSource(imageSourceView: ImageSourceView) : Boolean {
        return imageSourceView.currentImageSource !is RemoteImageSource
    }

    /**
     * Returns null for positions with no bound view holder, such as off-screen or not-yet-laid-out
     * items, and for item views without an imageView child.
     */
    private fun findVisibleImageSourceViewAt(
        gridTilesView: RecyclerView,
        itemIndex: Int
    ): ImageSourceView? {
        val thumbnailView: View? =
            gridTilesView.findViewHolderForAdapterPosition(itemIndex)?.itemView
        return thumbnailView?.findViewById(R.id.imageView)
    }

    /**
     * A position that already has a stored job makes this call return at once. With a positive
     * wait, the job sleeps and then skips the reload if the bitmap appeared meanwhile. With zero
     * wait, it reloads right away and is not stored, so a later pass can schedule it again.
     * Cancellation is rethrown so that cancelling the scope still stops the job; other exceptions
     * are swallowed.
     */
    private suspend fun scheduleDecoStickerThumbnailForceReload(
        itemIndex: Int,
        decoStickerImageSourceView: ImageSourceView? = null,
        initialWaitTime: Long = 0L,
    ) {
        val hasPendingJob = pendingDecoStickerThumbnailReloadJobs[itemIndex] != null
        if (hasPendingJob) return

        val forceReloadJob = coroutineScope.launch {
            try {
                if (initialWaitTime > 0L) {
                    DebugLogger.debug("Going to force reload item at [$itemIndex] after $initialWaitTime ms")
                    delay(initialWaitTime)

                    if (decoStickerImageSourceView?.hasSourceAndBitmap() == true) {
                        DebugLogger.debug("Bitmap is loaded. Skip force reload for item at [$itemIndex].")
                        return@launch
                    }
                }

                forceReloadDecoStickerThumbnail(itemIndex)
                pendingDecoStickerThumbnailReloadJobs.remove(itemIndex)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // A failed reload is ignored
            }
        }
        if (initialWaitTime > 0L) {
            pendingDecoStickerThumbnailReloadJobs[itemIndex] = forceReloadJob
        }
    }

    private fun forceReloadDecoStickerThumbnail(itemIndex: Int) {
        // Positions that do not hold an ImageStickerItem are skipped. A null image source skips
        // only the forceLoad flag; the item and adapter calls below still run.
        val stickerItem = (gridAdapter.data[itemIndex] as? ImageStickerItem) ?: return
        val stickerImageSource = stickerItem.imageSource
        stickerImageSource?.forceLoad = true
        // Force update this item and its thumbnail view
        stickerItem.C(true)
        gridAdapter.k(itemIndex)
        DebugLogger.debug("Reload item at [$itemIndex]. Image url = ${stickerItem.imageSource?.getUri()}")
    }

    /**
     * Ready hides the overlay, resets the first-click flag, passes the initial category to two
     * category adapter members and re-enables the buttons; Loading shows the overlay and disables
     * the buttons.
     */
    private fun subscribeUiState() {
        coroutineScope.launch(DispatcherProvider.main()) {
            viewModel.uiStateFlow.collect { uiState: StickerToolPanelViewModel.UiState ->
                when (uiState) {
                    is StickerToolPanelViewModel.UiState.Ready -> {
                        progressScreen?.visibility = View.GONE
                        hasInitialCategoryItemClicked = false
                        categoryListAdapter.L(uiState.initialSelectedCategory)
                        categoryListAdapter.i0(uiState.initialSelectedCategory)
                        enableHeaderButtonsAndBackButton(true)
                    }

                    is StickerToolPanelViewModel.UiState.Loading -> {
                        progressScreen?.visibility = View.VISIBLE
                        enableHeaderButtonsAndBackButton(false)
                    }
                }
            }
        }
    }

    /**
     * An LCS update refreshes only the grid entry with the updated id, and a recent update
     * refreshes the whole grid; each acts only when the matching category is selected.
     */
    private fun subscribeEffect() {
        coroutineScope.launch(DispatcherProvider.main()) {
            viewModel.effectFlow.collect { effect: StickerToolPanelViewModel.Effect ->
                when (effect) {
                    is StickerToolPanelViewModel.Effect.UpdateLcsStickerList -> {
                        updateLcsStickerListUi(effect.updatedStickerId)
                    }
                    is StickerToolPanelViewModel.Effect.UpdateRecentStickerList -> {
                        updateRecentStickerListUi()
                    }
                }
            }
        }
    }

    /**
     * Acts only when the selected category is the LCS or recent category. It finds the first grid
     * item whose id matches and passes it to the grid adapter, or does nothing when no item
     * matches.
     */
    private fun updateLcsStickerListUi(updatedImageStickerItemId: String) {
        val selectedCategory = categoryListAdapter.N(uiStateSticker.v()) as StickerCategoryItem
        when {
            selectedCategory.isLcsSticker() ||
            selectedCategory.isRecentSticker()
            -> {
                val stickerToBeRefreshedOnUi: DataSourceInterface? =
                    gridAdapter.data.firstOrNull { gridItem ->
                        (gridItem as ImageStickerItem).id == updatedImageStickerItemId
                    }
                if (stickerToBeRefreshedOnUi != null) {
                    gridAdapter.T(stickerToBeRefreshedOnUi)
                }
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun updateRecentStickerListUi() {
        val selectedCategory = categoryListAdapter.N(uiStateSticker.v()) as StickerCategoryItem
        if (selectedCategory.isRecentSticker()) {
            gridAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Applies the same flag through three menu state members, and does nothing until onAttached
     * has set menuUiState.
     */
    private fun enableHeaderButtonsAndBackButton(enable: Boolean) {
        menuUiState?.apply {
            this.X(enable)
            this.Z(enable)
            this.Y(enable)
        }
    }

    /**
     * Only the change to SCROLL_STATE_IDLE starts thumbnail monitoring, so the dragging and
     * settling states never start a run.
     */
    private val stickerItemGridViewOnScrollListener =
        object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(
                recyclerView: RecyclerView,
                newState: Int
            ) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    reloadDecoStickerThumbnailsIfNecessary(recyclerView)
                }
            }
        }
}
