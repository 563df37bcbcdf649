/*
 * Builds the frame picker from the view model's category state and a single downloading item, and
 * these two together drive how a frame is applied. A tap on a downloaded frame applies it at once
 * through stateHolder and records its use. A tap on any other frame stores it as the downloading
 * item and starts its download. When the reloaded list shows that frame as downloaded, a
 * LaunchedEffect applies it and clears the item; a failed download clears it and shows a snackbar.
 * The list reloads whenever directRenderingType changes.
 */
package elleto

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.theme.PaletteColors
import coil.compose.SubcomposeAsyncImage
import com.linecorp.caldanor.editor.ui.obdenex.DownloadableObdeNexListViewModel
import com.linecorp.caldanor.model.ObdeNex
import com.linecorp.caldanor.model.StickerType
import compose.extension.rippleClickable
import editor.ui.DrawableIds
import editor.ui.R
import lanmetec.ObdeNexCategoryState
import lanmetec.ObdeNexListState
import lanmetec.toObdeNexState
import obdenex.viewmodel.ObdeNexViewModel

/**
 * The editor's frame sheet: the frame categories (the recently used frames first) and the frames of
 * the chosen one. A downloaded frame goes on the photo through [stateHolder] when tapped; another is
 * downloaded first and goes on once its download is done.
 */
@Composable
fun DownloadableObdeNexSheet(
    stateHolder: ObdeNexPanel,
    snackbarHostState: SnackbarHostState,
    onPrimaryClicked: () -> Unit,
    directRenderingType: StickerType,
    enabled: Boolean,
    useTabletThemeStyle: Boolean,
    viewModel: DownloadableObdeNexListViewModel = hiltViewModel(),
) {
    val spec = ObdeNexPanelDesign.fromCurrentWindowAdaptiveInfo(useWindowInfo = true, alwaysTablet = useTabletThemeStyle)
    val listState by viewModel.categories.collectAsStateWithLifecycle()
    val downloadingItem by viewModel.currentDownloadingItem.collectAsStateWithLifecycle()
    // Only the Loaded state carries categories. Any other state leaves loaded null, so the tab row
    // is empty and the grid shows placeholders or nothing.
    val loaded = listState as? ObdeNexListState.Loaded
    val failedMessage = stringResource(R.string.deco_frame_download_failed)

    LaunchedEffect(directRenderingType) {
        viewModel.reloadObdeNexListWithCategory(directRenderingType)
    }
    // Keyed on the view model, so one collector runs for the sheet's lifetime. downloadingItem is
    // a delegated state read, so each effect is checked against the current item.
    LaunchedEffect(viewModel) {
        viewModel.effect.collect { effect ->
            if (effect is ObdeNexViewModel.Effect.DownloadFailed) {
                // Clears the item only when the failure is for the frame still awaited, so a
                // failure for an older tap does not cancel a newer download.
                if (downloadingItem?.obdeNexId == effect.obdeNexId) viewModel.setDownloadingItem(null)
                snackbarHostState.showSnackbar(failedMessage)
            }
        }
    }
    // Categories with no frames are dropped; for example, {Recent: [], A: [f1], B: [f2]} yields
    // [A, B].
    val categories = loaded?.decoFramesCategoryMap?.filterValues { it.isNotEmpty() }?.keys?.toList().orEmpty()
    // A stored selection that was dropped, such as Recent above, falls back to the first remaining
    // category, A; an empty list gives null.
    val selectedCategory = loaded?.selectedCategory?.takeIf { it in categories } ?: categories.firstOrNull()

    // The frame last tapped to download goes on the photo once its download is done.
    val downloadedFrame = downloadingItem?.let { item ->
        loaded?.allFrames?.firstOrNull { it.id == item.obdeNexId && it.downloaded }
    }
    // Runs when downloadedFrame changes, that is, when the awaited frame first appears as
    // downloaded. Without a selected category, the item stays pending.
    LaunchedEffect(downloadedFrame) {
        val item = downloadingItem ?: return@LaunchedEffect
        if (downloadedFrame != null && selectedCategory != null) {
            viewModel.setDownloadingItem(null)
            stateHolder.selectItem(item)
            viewModel.recordObdeNexUsageIfNeeded(item.obdeNexId, directRenderingType, selectedCategory)
        }
    }

    Column(Modifier.fillMaxWidth().padding(top = 8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            LazyRow(
                modifier = Modifier.weight(1f),
                contentPadding = PaddingValues(horizontal = spec.contentPadding),
                horizontalArrangement = Arrangement.spacedBy(spec.itemSpacing),
            ) {
                items(categories) { category ->
                    ObdeNexCategoryTab(category, isSelected = category == selectedCategory) {
                        // Writes the choice onto the Loaded state so that selectedCategory picks
                        // it up when it is computed again, then hands it to stateHolder.
                        loaded?.selectedCategory = category
                        stateHolder.setCategory(category)
                    }
                }
            }
            // The confirm button; it responds to taps only while enabled.
            Image(
                painter = painterResource(DrawableIds.CHECK),
                contentDescription = null,
                modifier = Modifier.padding(end = spec.contentPadding).size(32.dp)
                    .rippleClickable(enabled = enabled, onClick = onPrimaryClicked),
            )
        }
        LazyVerticalGrid(
            columns = GridCells.Fixed(spec.columns),
            modifier = Modifier.fillMaxWidth().height(240.dp),
            contentPadding = PaddingValues(spec.contentPadding),
            verticalArrangement = Arrangement.spacedBy(spec.verticalSpacing),
            horizontalArrangement = Arrangement.spacedBy(spec.itemSpacing),
        ) {
            // Before data arrives, the Loading state shows spec.columns * 2 placeholder cells,
            // which is two full rows (for example, 8 cells for 4 columns). Any other non-loaded
            // state shows an empty grid.
            if (loaded == null || selectedCategory == null) {
                if (listState is ObdeNexListState.Loading) {
                    items(spec.columns * 2, itemContent = DownloadableObdeNexSheetSingletons.itemsContent)
                }
            } else {
                // Keyed by frame id, so each cell keeps its identity when the list reloads after a
                // download.
                items(loaded.decoFramesCategoryMap[selectedCategory].orEmpty(), key = ObdeNex::id) { frame ->
                    DownloadableObdeNexItem(
                        imageUrl = frame.previewUrl,
                        downloadState = frame.toObdeNexState(),
                        isSelected = stateHolder.panelState.isObdeNexApplied(frame.id),
                        isNew = frame.isNew == true,
                        onClick = {
                            val item = viewModel.toToolBarItem(frame)
                            if (enabled && stateHolder.isItemSelectable(frame.isNew, item, selectedCategory)) {
                                // Downloaded status is asked of the view model here, while
                                // downloadedFrame above reads the frame's downloaded flag from the
                                // list.
                                if (viewModel.isObdeNexDownloaded(frame.id)) {
                                    stateHolder.selectItem(item)
                                    viewModel.recordObdeNexUsageIfNeeded(frame.id, directRenderingType, selectedCategory)
                                } else {
                                    // Set before the download starts, so that the failure handler
                                    // and the LaunchedEffect above can match the outcome to this
                                    // frame.
                                    viewModel.setDownloadingItem(frame)
                                    viewModel.downloadObdeNex(frame)
                                }
                            }
                        },
                        modifier = Modifier.aspectRatio(1f),
                    )
                }
            }
        }
    }
}

@Composable
private fun ObdeNexCategoryTab(category: ObdeNexCategoryState, isSelected: Boolean, onClick: () -> Unit) {
    // A 16 dp corner radius on a 32 dp tall tab gives fully round ends. The selected tab gets the
    // border and ignores taps, so tapping it again does nothing.
    val modifier = Modifier.height(32.dp)
        .border(1.dp, if (isSelected) PaletteColors.selectionBorder() else Color.Transparent, RoundedCornerShape(16.dp))
        .rippleClickable(enabled = !isSelected, onClick = onClick)
        .padding(horizontal = 12.dp, vertical = 4.dp)
    // NoDownload is the recent tab, shown as text. A downloadable category shows its icon from a
    // URL, using shared placeholders while loading or on error.
    when (category) {
        ObdeNexCategoryState.NoDownload -> Text(stringResource(R.string.deco_frame_recent), modifier, color = Color.White)
        is ObdeNexCategoryState.DownloadObdeNex -> SubcomposeAsyncImage(
            model = category.obdeNexCategory.iconUrl,
            contentDescription = null,
            modifier = modifier.size(48.dp, 32.dp),
            loading = DownloadableObdeNexSheetSingletons.loadingContentItem,
            error = DownloadableObdeNexSheetSingletons.errorContentItem,
        )
    }
}
