/*
 * Shows a list of sticker groups in a LazyColumn, with a banner header, an optional package
 * section and a folder header above it, and swipe-to-delete rows below. A swipe on a row calls
 * dismissLanviLioItem, which reports the deletion and stores the row in a SelectedLanviLioHolder.
 * While that holder has a selection, ConfirmDeleteAlertDialogHost shows a confirmation dialog, and
 * restoring the row swipes it back. The screen shares dismissedId, the id of the swiped row,
 * between every row's swipe state, the dialog and a LaunchedEffect that clears it. Effects
 * collected from effectFlow show an error toast or scroll to the first group.
 */
@file:OptIn(ExperimentalMaterialApi::class)

package app.lanvilio

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Divider
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.buttons.ButtonKind
import app.buttons.showActionableAlertDialog as LcsAlertDialog
import app.camera.FeatureFlags
import app.extension.showFormattedToast
import app.theme.PaletteColors
import app.resources.R
import com.linecorp.caldanor.model.BannerItem
import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.model.LanviLioListScreenUiState
import com.linecorp.caldanor.model.LanviLioUiModel
import com.linecorp.caldanor.model.viewmodel.ObdeNexPackagesUiState
import com.linecorp.caldanor.model.viewmodel.LanviLioListViewModel.LanviLioListEffect
import com.linecorp.caldanor.model.viewmodel.shouldShowObdeNexPackageUiSection
import effect.FlowCollectEffect as CollectEffect
import compose.extension.plus
import ralledor.ObdeNexPackageUiModel
import ralledor.obdeNexPackagesSection
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import caldanor.compose.ui.swipeDismissState

/**
 * In delete mode the banner, package section and folder header are dropped, bottom spacing shrinks
 * and each row gets a divider instead of item spacing.
 */
@Composable
fun LanviLioListScreen(
    uiState: LanviLioListScreenUiState,
    obdeNexPackagesUiState: ObdeNexPackagesUiState,
    isBannerVisible: Boolean,
    onBannerItemClick: (BannerItem) -> Unit,
    onLanviLioItemClick: (LanviLio) -> Unit,
    onDeleteLanviLio: (LanviLio) -> Unit,
    onConfirmDeleteLanviLio: (LanviLio) -> Unit,
    onCancelDeleteLanviLio: (LanviLio) -> Unit,
    onRefreshObdeNexPackageButtonClick: () -> Unit,
    onObdeNexPackageItemClick: (ObdeNexPackageUiModel) -> Unit,
    effectFlow: Flow<LanviLioListEffect>,
    contentPadding: PaddingValues,
    modifier: Modifier = Modifier,
    isDeleteMode: Boolean = false,
) {
    // The row awaiting confirmation lives here across recompositions; the dialog reads it back
    // through the same instance.
    val holder = remember { SelectedLanviLioHolder() }
    // Id of the currently swiped group, or null; the same state object is handed to every row's
    // swipe state.
    val dismissedId = remember { mutableStateOf<Long?>(null) }
    // Rebuilt only when the stickerGroups list changes, so swipe positions survive other
    // recompositions.
    val dismissStateMap = rememberLanviLioIdToDismissStateMap(
        stickerGroups = uiState.stickerGroups,
        dismissedId = dismissedId,
        onDeleteLanviLio = { item -> dismissLanviLioItem(onDeleteLanviLio, holder, item) },
    )
    val scope = rememberCoroutineScope()
    val listState = rememberLazyListState()
    // Bottom padding adds to the caller's: with a caller bottom of 8dp this gives 24dp in delete
    // mode and 118dp otherwise.
    val adjustedContentPadding = contentPadding + PaddingValues(
        bottom = if (isDeleteMode) 16.dp else 110.dp
    )

    // Reruns whenever a new stickerGroups list arrives, for example after a deletion is applied
    // upstream.
    LaunchedEffect(uiState.stickerGroups) {
        // With no swipe pending there is nothing to clear.
        val targetId = dismissedId.value ?: return@LaunchedEffect
        // Clear the pending id once its sticker group is no longer in the list
        if (uiState.stickerGroups.none { item -> item.value.id == targetId }) {
            dismissedId.value = null
        }
    }

    val context: Context = LocalContext.current
    // The collector below keeps its first lambda, so it reads the states through these.
    val currentUiState by rememberUpdatedState(uiState)
    val currentObdeNexPackagesUiState by rememberUpdatedState(obdeNexPackagesUiState)
    CollectEffect(effectFlow) { effect ->
        when (effect) {
            LanviLioListEffect.HandleLanviLioDeletionError -> {
                // Sent when a deletion fails; the row itself is not reset here.
                context.showFormattedToast()
            }

            LanviLioListEffect.ScrollToTopLanviLioItem -> {
                // animateScrollToItem suspends, so it runs in the screen's composition scope
                // rather than in the collector.
                scope.launch {
                    if (isDeleteMode) {
                        listState.animateScrollToItem(0)
                    } else {
                        // Index 0 is the banner header outside of delete mode; the package section
                        // and the folder header, when shown, also come before the first group
                        var firstGroupIndex = 1
                        // Example with the flag on, the package section shown and a non-empty
                        // list: 1 + 1 + 1 gives index 3. With the flag off, the target stays at
                        // index 1.
                        if (FeatureFlags.isObdeNexPackageEnabled) {
                            if (currentObdeNexPackagesUiState.shouldShowObdeNexPackageUiSection) firstGroupIndex++
                            if (currentUiState.stickerGroups.isNotEmpty()) firstGroupIndex++
                        }
                        listState.animateScrollToItem(firstGroupIndex)
                    }
                }
            }
        }
    }

    LazyColumn(
        modifier = modifier,
        state = listState,
        contentPadding = adjustedContentPadding,
    ) {
        // The count is read once per build of the list content, matching the header decisions made
        // from the same uiState.
        val itemCount = uiState.stickerGroups.size

        // Outside delete mode the banner is always item 0, even when it has no banners to show.
        if (!isDeleteMode) {
            BannerHeaderItem(
                uiState = uiState,
                isBannerVisible = isBannerVisible,
                onBannerItemClick = onBannerItemClick
            )
        }

        if (!isDeleteMode && FeatureFlags.isObdeNexPackageEnabled) {
            if (obdeNexPackagesUiState.shouldShowObdeNexPackageUiSection) {
                ObdeNexPackagesItem(
                    state = obdeNexPackagesUiState,
                    onItemClick = onObdeNexPackageItemClick,
                    onRefresh = onRefreshObdeNexPackageButtonClick
                )
            }
            if (uiState.stickerGroups.isNotEmpty()) {
                // Header keys are strings while group rows use Long ids, so the two kinds of key
                // cannot clash.
                item("folderListHeader") {
                    LanviLioListComposables.getItemHeaderContent().invoke(this)
                }
            }
        }

        // Rows are keyed by group id so that animateItem can follow a row as it moves. Lazy list
        // keys must be unique, so two groups with the same id would fail.
        items(
            count = itemCount,
            key = { index -> uiState.stickerGroups[index].let(::lanviLioKey) },
            contentType = { null }
        ) { index ->
            val item = uiState.stickerGroups[index]
            // A row with no swipe state renders nothing; the map and this list both come from the
            // same stickerGroups.
            val dismissState = dismissStateMap[item] ?: return@items

            LanviLioItem(
                dismissState = dismissState,
                lanviLioUiModel = item,
                onClick = onLanviLioItemClick,
                modifier = (
                    if (isDeleteMode) {
                        Modifier
                    } else {
                        // Outside delete mode, rows are separated by spacing; delete mode uses the
                        // divider below instead.
                        Modifier.padding(bottom = dimensionResource(R.dimen.sticker_group_list_item_spacing))
                    }
                    ).animateItem()
            )
            if (isDeleteMode) {
                Divider(color = PaletteColors.mist)
            }
        }
    }

    ConfirmDeleteAlertDialogHost(
        holder = holder,
        onRestoreLanviLio = { item ->
            // Swipe the item back and clear the pending id
            scope.launch {
                // The lookup goes by model; if the list has changed since the swipe, nothing is
                // reset, but the pending id is still cleared.
                dismissStateMap[item]?.reset()
                dismissedId.value = null
            }
        },
        onConfirmDeleteLanviLio = { item -> onConfirmDeleteLanviLio(item.value) },
        onCancelDeleteLanviLio = { item -> onCancelDeleteLanviLio(item.value) }
    )
}

/**
 * The deletion is reported first, then the row is stored so that the dialog can later restore,
 * confirm or cancel it.
 */
private fun dismissLanviLioItem(
    onDeleteLanviLio: (LanviLio) -> Unit,
    holder: SelectedLanviLioHolder,
    it: LanviLioUiModel
) {
    onDeleteLanviLio(it.value)
    holder.selectForDeletion(it)
}

private fun LazyListScope.BannerHeaderItem(
    uiState: LanviLioListScreenUiState,
    isBannerVisible: Boolean,
    onBannerItemClick: (BannerItem) -> Unit
) {
    // The key keeps the banner stable as the list changes below it.
    item("bannerHeader") {
        BannerPager(
            items = uiState.banners,
            autoScroll = isBannerVisible,
            autoScrollIntervalMillis = uiState.bannerAutoScrollIntervalTimeMillis,
            onItemClick = onBannerItemClick,
            modifier = Modifier
                .background(if (FeatureFlags.isObdeNexPackageEnabled) Color.Transparent else PaletteColors.mist)
                .padding(bottom = dimensionResource(R.dimen.sticker_group_list_item_spacing))
        )
    }
}

private fun LazyListScope.ObdeNexPackagesItem(
    state: ObdeNexPackagesUiState,
    onItemClick: (ObdeNexPackageUiModel) -> Unit,
    onRefresh: () -> Unit
) {
    // Shown only when the caller has checked the feature flag and
    // shouldShowObdeNexPackageUiSection.
    item("obdeNexPackages") {
        obdeNexPackagesSection(
            obdeNexPackagesUiState = state,
            onObdeNexPackageItemClick = onItemClick,
            onReFresh = onRefresh
        )
    }
}

/**
 * The key is the group's id, a Long.
 */
private fun lanviLioKey(item: LanviLioUiModel) = item.value.id

@Composable
private fun ConfirmDeleteAlertDialogHost(
    holder: SelectedLanviLioHolder,
    onRestoreLanviLio: (LanviLioUiModel) -> Unit,
    onConfirmDeleteLanviLio: (LanviLioUiModel) -> Unit,
    onCancelDeleteLanviLio: (LanviLioUiModel) -> Unit,
) {
    // The dialog is composed only while a row is selected.
    if (holder.selectedLanviLio != null) {
        // The first lambda restores the swiped row and is the only one here that clears the
        // selection. The second confirms, and the lambda after the three strings cancels; both
        // pass on the same selected row.
        LcsAlertDialog(
            {
                holder.selectedLanviLio?.let(onRestoreLanviLio)
                holder.clearSelection()
            },
            { holder.selectedLanviLio?.let(onConfirmDeleteLanviLio) },
            stringResource(R.string.sticker_group_delete_confirm_title),
            stringResource(R.string.sticker_group_delete_confirm_message),
            stringResource(R.string.sticker_group_delete_confirm_button),
            { holder.selectedLanviLio?.let(onCancelDeleteLanviLio) },
            buttonType = ButtonKind.DangerAction,
        )
    }
}

@Composable
private fun rememberLanviLioIdToDismissStateMap(
    stickerGroups: List<LanviLioUiModel>,
    dismissedId: MutableState<Long?>,
    onDeleteLanviLio: (LanviLioUiModel) -> Unit,
) = run {
    // Keeps the swipe callbacks, which are built once per list, calling the latest
    // onDeleteLanviLio instead of the one captured when the map was made.
    val currentOnDeleteLanviLio by rememberUpdatedState(onDeleteLanviLio)
    // remember keys on list equality, so an equal new list keeps the existing swipe states.
    remember(stickerGroups) {
        // associateWith keys the map by the model itself; models that compare equal share one
        // entry, and the last one built wins.
        stickerGroups.associateWith { lanviLio ->
            swipeDismissState(
                itemId = lanviLio.value.id,
                activeSwipedItemIdState = dismissedId,
                onDismissedToStart = {
                    currentOnDeleteLanviLio(lanviLio)
                }
            )
        }
    }
}
