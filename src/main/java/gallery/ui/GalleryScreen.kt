/*
 * Renders the media picker screen in one of two shapes, chosen by window width: a single-column
 * portrait layout and a two-panel landscape layout. GalleryScreen only routes the call. Both
 * content composables build the same Scaffold, with a title, a close button and a snackbar host,
 * and cross-fade between the NoPermission, Loading and Loaded cases of MediaLoadState. In the
 * loaded case the bucket shown is the selected bucket, or else the state's first bucket; its items
 * fill a lazy grid, and a bottom toolbar section with a confirm label may sit below. The caller
 * owns all state: these composables only read it and report taps through the callbacks.
 */
package gallery.ui

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.AppBarDefaults
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldState
import androidx.compose.material.Text
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import app.compose.layout.WindowBreakpoint
import app.compose.layout.useAdaptiveLayout
import app.compose.layout.useTabletLayout
import compose.extension.safeClickable
import app.mediapicker.MediaListItem
import app.mediapicker.MediaLoadState
import app.mediapicker.MediaModels
import app.mediapicker.SelectionState
import app.mediapicker.MediaType as SelectionType
import app.theme.PaletteColors
import com.linecorp.caldanor.gallery.R
import com.linecorp.caldanor.gallery.model.GalleryConfig
import com.linecorp.caldanor.gallery.model.StaticStickerGalleryPickerMode
import editor.ui.component.EditorSnackbarHost
import editor.ui.component.EditorTopBarContent

/**
 * Stateless entry point that picks the layout on each recomposition and passes every argument on
 * unchanged. onShowAllBucket reaches only the portrait path, because GalleryLandscapeContent takes
 * no such parameter. The default scaffoldState is remembered here, above the branch, so both
 * layouts receive the same ScaffoldState object when the window crosses the breakpoint.
 */
@Composable
fun GalleryScreen(
    uiState: MediaLoadState,
    config: GalleryConfig,
    onItemClick: (MediaModels) -> Unit,
    onCloseClick: () -> Unit,
    onOpenPermissionSetting: () -> Unit,
    onMediaPartialAccessSettingClick: () -> Unit,
    onShowAllBucket: () -> Unit,
    onSelectMediaBucket: (MediaListItem.MediaBucket) -> Unit,
    onDeselectMediaItem: (MediaModels.MediaItem) -> Unit,
    onClearSelectedMediaItems: () -> Unit,
    onConfirmSelectedMediaItems: () -> Unit,
    selectedMediaState: SelectionState,
    modifier: Modifier = Modifier,
    scaffoldState: ScaffoldState = rememberScaffoldState(),
) {
    // Only the result of useAdaptiveLayout for WindowBreakpoint.EXPANDED picks the branch. When it
    // flips, the other content composable is composed from scratch, so anything remembered inside
    // the old branch is dropped.
    val isLandscape = useAdaptiveLayout(WindowBreakpoint.EXPANDED)

    if (isLandscape) {
        GalleryLandscapeContent(
            uiState = uiState,
            config = config,
            onItemClick = onItemClick,
            onCloseClick = onCloseClick,
            onOpenPermissionSetting = onOpenPermissionSetting,
            onMediaPartialAccessSettingClick = onMediaPartialAccessSettingClick,
            onSelectMediaBucket = onSelectMediaBucket,
            onDeselectMediaItem = onDeselectMediaItem,
            onClearSelectedMediaItems = onClearSelectedMediaItems,
            onConfirmSelectedMediaItems = onConfirmSelectedMediaItems,
            selectedMediaState = selectedMediaState,
            modifier = modifier,
            scaffoldState = scaffoldState,
        )
    } else {
        GalleryContent(
            uiState = uiState,
            config = config,
            onItemClick = onItemClick,
            onCloseClick = onCloseClick,
            onOpenPermissionSetting = onOpenPermissionSetting,
            onMediaPartialAccessSettingClick = onMediaPartialAccessSettingClick,
            onShowAllBucket = onShowAllBucket,
            onSelectMediaBucket = onSelectMediaBucket,
            onDeselectMediaItem = onDeselectMediaItem,
            onClearSelectedMediaItems = onClearSelectedMediaItems,
            onConfirmSelectedMediaItems = onConfirmSelectedMediaItems,
            selectedMediaState = selectedMediaState,
            modifier = modifier,
            scaffoldState = scaffoldState,
        )
    }
}

@Composable
private fun GalleryTitle(
    config: GalleryConfig,
    modifier: Modifier = Modifier,
) {
    // The selection-type-to-title lookup is remembered without keys, so one lambda object is
    // reused across recompositions of this title. It captures nothing, so reusing it cannot go
    // stale.
    val selectionTitleRes = remember {
        { selectionType: SelectionType ->
            when (selectionType) {
                SelectionType.PHOTO_ONLY -> R.string.gallery_title_photo
                SelectionType.VIDEO_ONLY -> R.string.gallery_title_video
                SelectionType.PHOTO_AND_VIDEO -> R.string.gallery_title_photo_and_video
            }
        }
    }
    // Static-sticker configs always get the photo title, whatever their picker mode. Only
    // animated-sticker configs read pickerMode.selectionType; for example, VIDEO_ONLY gives
    // gallery_title_video.
    val titleRes = when (config) {
        is GalleryConfig.ForStaticSticker -> R.string.gallery_title_photo
        is GalleryConfig.ForAnimatedSticker -> selectionTitleRes(
            config.pickerMode.selectionType,
        )
    }
    Text(
        text = stringResource(titleRes),
        modifier = modifier,
        fontWeight = FontWeight.Bold,
    )
}

@Composable
private fun MediaPartialAccessSetting(
    settingText: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The message and the settings button share one row and are centered vertically against each
    // other.
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the message all the width left over once the button is measured at its
        // natural size. A long message therefore wraps onto more lines instead of squeezing the
        // button, and the 8dp end padding keeps it off the button.
        Text(
            text = settingText,
            modifier = Modifier
                .weight(1f)
                .padding(end = 8.dp),
            fontSize = 10.sp,
            lineHeight = 1.2.em,
        )
        // Modifier order matters here. safeClickable comes first, so the tap area covers the
        // border and the 11dp by 8dp inner padding. The border is drawn around the padded text,
        // which makes the text look like an outlined button.
        Text(
            text = stringResource(R.string.gallery_partial_access_settings),
            modifier = Modifier
                .safeClickable { onClick() }
                .border(1.dp, PaletteColors.weak, RoundedCornerShape(5.dp))
                .padding(horizontal = 11.dp, vertical = 8.dp),
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium,
        )
    }
}

/**
 * Plain, non-composable form of the same selection-type lookup used for titles and empty messages.
 * Static-sticker configs always resolve to the photo message, and animated-sticker configs follow
 * their selectionType. Callers pass the returned id to stringResource.
 */
private fun partialAccessMessageRes(config: GalleryConfig): Int {
    // Rebuilt on every call, because remember can only be used inside a composable. The lambda
    // captures nothing.
    val selectionMessageRes = { selectionType: SelectionType ->
        when (selectionType) {
            SelectionType.PHOTO_ONLY -> R.string.gallery_partial_access_photo
            SelectionType.VIDEO_ONLY -> R.string.gallery_partial_access_video
            SelectionType.PHOTO_AND_VIDEO -> R.string.gallery_partial_access_photo_and_video
        }
    }
    return when (config) {
        is GalleryConfig.ForStaticSticker -> R.string.gallery_partial_access_photo
        is GalleryConfig.ForAnimatedSticker -> selectionMessageRes(
            config.pickerMode.selectionType,
        )
    }
}

/**
 * Emits up to two children straight into the caller's layout: an optional hint Text, then the
 * toolbar. It therefore relies on being called inside a Column, as both callers do, for the two to
 * stack. modifier is applied only to the toolbar and textAlign only to the hint.
 */
@Composable
private fun GalleryBottomToolbarSection(
    config: GalleryConfig,
    selectedMediaState: SelectionState,
    onDeselectMediaItem: (MediaModels.MediaItem) -> Unit,
    onClearSelectedMediaItems: () -> Unit,
    onConfirmSelectedMediaItems: () -> Unit,
    modifier: Modifier = Modifier,
    textAlign: TextAlign = TextAlign.Start,
) {
    // Compares the selection size with config.selectionCount and passes the result to the toolbar
    // as isMultiSelect. For example, with selectionCount 3, two selected items give false and
    // three give true; with selectionCount 0 an empty selection already gives true.
    val canConfirmSelection = selectedMediaState.selectedMediaItems.size >= config.selectionCount
    // Both casts give null unless config is a static-sticker config whose picker mode is
    // MultiplePhotoForObdeNexPackage. So obdeNexPackageMode is non-null exactly in that mode, and
    // every branch below that reads it checks for null first.
    val pickerMode = (config as? GalleryConfig.ForStaticSticker)?.pickerMode
    val obdeNexPackageMode = pickerMode as? StaticStickerGalleryPickerMode.MultiplePhotoForObdeNexPackage
    val selectedCount = selectedMediaState.selectedMediaItems.size
    val showObdeNexHint = obdeNexPackageMode != null && selectedCount == 0
    // The first matching branch wins, so the ObdeNex mode takes precedence over preselected items.
    // In that mode, with 2 selected and totalItemCount 8, the count string is formatted with 2 and
    // 8; with 0 selected, the first-pick string is used instead. Outside that mode, any
    // preselected item switches to the preselected label, and otherwise the plain confirm label is
    // used.
    val actionText = when {
        obdeNexPackageMode != null && selectedCount == 0 ->
            stringResource(R.string.gallery_deco_frame_confirm_first)
        obdeNexPackageMode != null ->
            stringResource(
                R.string.gallery_deco_frame_confirm_count,
                selectedCount,
                obdeNexPackageMode.totalItemCount,
            )
        selectedMediaState.preSelectedMediaItems.isNotEmpty() ->
            stringResource(R.string.gallery_confirm_preselected)
        else -> stringResource(R.string.gallery_confirm)
    }

    // showObdeNexHint is only true when obdeNexPackageMode is non-null, which is what lets
    // totalItemCount be read below without a null check.
    if (showObdeNexHint) {
        // Shown only while nothing is selected in the ObdeNex mode, so it disappears with the
        // first selection. While it is shown, its height comes out of the weighted content above
        // it in both callers.
        Text(
            text = stringResource(
                R.string.gallery_deco_frame_hint,
                obdeNexPackageMode.totalItemCount,
            ),
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 16.dp, top = 24.dp, end = 16.dp),
            color = PaletteColors.textSecondary,
            fontSize = 11.sp,
            textAlign = textAlign,
        )
    }

    // navigationBarsPadding keeps the toolbar clear of the system navigation bar. That is why the
    // portrait grid and the landscape panels drop their own navigation-bar padding whenever this
    // toolbar is shown.
    SelectedMediaItemsBottomToolbar(
        selectedMediaItems = selectedMediaState.selectedMediaItems,
        onDeselectMediaItem = onDeselectMediaItem,
        isMultiSelect = canConfirmSelection,
        confirmButtonText = actionText,
        onClearSelection = onClearSelectedMediaItems,
        onConfirm = onConfirmSelectedMediaItems,
        modifier = modifier
            .fillMaxWidth()
            .navigationBarsPadding(),
    )
}

@Composable
private fun GalleryCloseButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // aspectRatio(1f) combined with fillMaxHeight makes the button a square whose side equals the
    // height the top bar gives its actions slot.
    IconButton(
        onClick = onClick,
        modifier = modifier
            .aspectRatio(1f)
            .fillMaxHeight(),
    ) {
        Icon(
            painter = painterResource(R.drawable.ic_close),
            contentDescription = null,
        )
    }
}

/**
 * Portrait layout. In the Loaded case, a single Column stacks the partial-access banner, the
 * horizontal source row, the item grid (weighted to take the remaining height) and the toolbar
 * section. The empty-library message is laid over that Column in the enclosing Box.
 */
@Composable
private fun GalleryContent(
    uiState: MediaLoadState,
    config: GalleryConfig,
    onItemClick: (MediaModels) -> Unit,
    onCloseClick: () -> Unit,
    onOpenPermissionSetting: () -> Unit,
    onMediaPartialAccessSettingClick: () -> Unit,
    onShowAllBucket: () -> Unit,
    onSelectMediaBucket: (MediaListItem.MediaBucket) -> Unit,
    onDeselectMediaItem: (MediaModels.MediaItem) -> Unit,
    onClearSelectedMediaItems: () -> Unit,
    onConfirmSelectedMediaItems: () -> Unit,
    selectedMediaState: SelectionState,
    modifier: Modifier = Modifier,
    scaffoldState: ScaffoldState = rememberScaffoldState(),
) {
    // Uses the same top bar and snackbar host as the landscape layout. The snackbar is lifted by
    // the padding config.toolbarHeightFor() returns, plus the navigation-bar inset.
    Scaffold(
        modifier = modifier,
        scaffoldState = scaffoldState,
        topBar = {
            EditorTopBarContent(
                title = { GalleryTitle(config = config) },
                modifier = Modifier.fillMaxWidth(),
                actions = {
                    GalleryCloseButton(onClick = onCloseClick)
                },
                windowInsets = AppBarDefaults.topAppBarWindowInsets,
            )
        },
        snackbarHost = {
            EditorSnackbarHost(
                hostState = it,
                modifier = Modifier
                    .padding(bottom = config.toolbarHeightFor())
                    .navigationBarsPadding(),
            )
        },
    ) { paddingValues ->
        Crossfade(targetState = uiState, label = "galleryUiState") { state ->
            Box(
                modifier = Modifier
                    .padding(paddingValues)
                    .fillMaxSize(),
            ) {
                // Branches on the Crossfade's state rather than on uiState. During a fade, the
                // outgoing state keeps rendering its own layout while the incoming one fades in
                // over it.
                when (state) {
                    is MediaLoadState.NoPermission -> {
                        // Without permission, source entries can still be listed. Only MediaAction
                        // taps are forwarded; bucket taps are ignored here.
                        if (state.mediaSources.isNotEmpty()) {
                            GalleryMediaSourceRow(
                                state.mediaSources,
                                { bucket ->
                                    if (bucket is MediaListItem.MediaAction) {
                                        onItemClick(bucket.item)
                                    }
                                },
                                Modifier.background(Color.White),
                            )
                        }
                        // This Column is a later Box child that fills the whole Box. Its
                        // vertically centered prompt is therefore drawn over the same area as the
                        // source row, not below it.
                        Column(
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(horizontal = 40.dp),
                            verticalArrangement = Arrangement.Center,
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            Text(
                                text = stringResource(R.string.gallery_permission_title),
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(bottom = 24.dp),
                                fontSize = 13.sp,
                                textAlign = TextAlign.Center,
                            )
                            Text(
                                text = stringResource(R.string.gallery_permission_message),
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(bottom = 32.dp),
                                color = PaletteColors.weak,
                                fontSize = 10.sp,
                                textAlign = TextAlign.Center,
                            )
                            // In the portrait no-permission case, this button is the only thing on
                            // screen that calls onOpenPermissionSetting.
                            OutlinedButton(
                                onClick = onOpenPermissionSetting,
                                shape = RoundedCornerShape(5.dp),
                                border = BorderStroke(1.dp, PaletteColors.weak),
                                colors = ButtonDefaults.outlinedButtonColors(backgroundColor = Color.White),
                                contentPadding = PaddingValues(horizontal = 8.dp, vertical = 11.dp),
                            ) {
                                Text(text = stringResource(R.string.gallery_permission_button))
                            }
                        }
                    }

                    is MediaLoadState.Loaded -> {
                        // The user's selected bucket wins; otherwise the loaded state's first
                        // bucket is used. If both are null, the grid below gets an empty list and
                        // the source row gets no selectedId.
                        val bucket = selectedMediaState.selectedMediaBucket ?: state.firstBucket
                        Column(modifier = Modifier.fillMaxSize()) {
                            // Partial permission adds a banner whose text depends on the config,
                            // through partialAccessMessageRes.
                            if (state.isPartialPermission) {
                                MediaPartialAccessSetting(
                                    settingText = stringResource(partialAccessMessageRes(config)),
                                    onClick = onMediaPartialAccessSettingClick,
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .background(PaletteColors.background)
                                        .padding(16.dp),
                                )
                            }
                            if (state.mediaSources.isNotEmpty()) {
                                // Static-sticker configs always enable the media actions.
                                // Animated-sticker configs enable them only for a new project with
                                // nothing selected, so an existing project, or a single selected
                                // item, turns them off.
                                val showMediaActions = when (config) {
                                    is GalleryConfig.ForStaticSticker -> true
                                    is GalleryConfig.ForAnimatedSticker ->
                                        config.isNewProject() && selectedMediaState.hasNoSelection
                                }
                                // Taps are routed as in Loading: MediaAction items go to
                                // onItemClick and MediaBucket items to onSelectMediaBucket. The
                                // background is white when there is no local media and black
                                // otherwise. autoScroll is passed true only when
                                // selectedMediaBucket is set, not when the first-bucket fallback
                                // is in use.
                                GalleryMediaSourceRow(
                                    state.mediaSources,
                                    { item ->
                                        if (item is MediaListItem.MediaAction) {
                                            onItemClick(item.item)
                                        } else if (item is MediaListItem.MediaBucket) {
                                            onSelectMediaBucket(item)
                                        }
                                    },
                                    Modifier.background(if (state.noLocalMediaItem) Color.White else Color.Black),
                                    enabled = showMediaActions,
                                    selectedId = bucket?.bucketId,
                                    onPlaceholderClick = onShowAllBucket,
                                    autoScroll = selectedMediaState.selectedMediaBucket != null,
                                )
                            }
                            // weight(1f) gives the grid whatever height is left after the banner,
                            // source row and toolbar section, so those keep their natural heights.
                            // hasBottomToolbar decides whether the grid adds navigation-bar
                            // padding itself.
                            GalleryItemGridLayout(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .weight(1f),
                                hasBottomToolbar = shouldShowBottomToolbar(uiState, config),
                            ) {
                                // A missing bucket yields an empty grid rather than an error. Each
                                // cell is a MediaListItemView that reads the shared selection
                                // state and reports taps through onItemClick.
                                val mediaItems = bucket?.items ?: emptyList()
                                items(mediaItems) { mediaItem ->
                                    MediaListItemView(
                                        item = mediaItem,
                                        selectedMediaState = selectedMediaState,
                                        config = config,
                                        onItemClick = onItemClick,
                                    )
                                }
                            }
                            // Called with the same arguments as the grid's hasBottomToolbar above.
                            // The grid therefore drops its navigation-bar padding exactly when
                            // this self-padding toolbar is drawn.
                            if (shouldShowBottomToolbar(uiState, config)) {
                                GalleryBottomToolbarSection(
                                    config = config,
                                    selectedMediaState = selectedMediaState,
                                    onDeselectMediaItem = onDeselectMediaItem,
                                    onClearSelectedMediaItems = onClearSelectedMediaItems,
                                    onConfirmSelectedMediaItems = onConfirmSelectedMediaItems,
                                    modifier = Modifier.background(PaletteColors.background),
                                )
                            }
                        }
                        // Composed after the Column inside the Box, so the empty message is drawn
                        // over the grid area and centered with BoxScope.align.
                        if (state.noLocalMediaItem) {
                            // Same keyless remembered lookup as in GalleryTitle, here choosing the
                            // empty-library message.
                            val selectionEmptyRes = remember {
                                { selectionType: SelectionType ->
                                    when (selectionType) {
                                        SelectionType.PHOTO_ONLY -> R.string.gallery_empty_photo
                                        SelectionType.VIDEO_ONLY -> R.string.gallery_empty_video
                                        SelectionType.PHOTO_AND_VIDEO -> R.string.gallery_empty_photo_and_video
                                    }
                                }
                            }
                            // For example, an animated-sticker config with PHOTO_AND_VIDEO gives
                            // gallery_empty_photo_and_video, while a static-sticker config always
                            // gives the photo message.
                            val emptyRes = when (config) {
                                is GalleryConfig.ForStaticSticker -> R.string.gallery_empty_photo
                                is GalleryConfig.ForAnimatedSticker -> selectionEmptyRes(
                                    config.pickerMode.selectionType,
                                )
                            }
                            Text(
                                text = stringResource(emptyRes),
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = 40.dp)
                                    .align(Alignment.Center),
                                fontSize = 11.sp,
                                textAlign = TextAlign.Center,
                            )
                        }
                    }

                    is MediaLoadState.Loading -> {
                        // While loading, the source row appears if any sources are already known,
                        // above a grid of placeholder cells.
                        Column(modifier = Modifier.fillMaxSize()) {
                            if (state.mediaSources.isNotEmpty()) {
                                // No enabled, selectedId or autoScroll is passed, so the row uses
                                // its own defaults for these while loading.
                                GalleryMediaSourceRow(
                                    state.mediaSources,
                                    { item ->
                                        if (item is MediaListItem.MediaAction) {
                                            onItemClick(item.item)
                                        } else if (item is MediaListItem.MediaBucket) {
                                            onSelectMediaBucket(item)
                                        }
                                    },
                                    Modifier.background(Color.Black),
                                    onPlaceholderClick = onShowAllBucket,
                                )
                            }
                            // hasBottomToolbar keeps its false default, so during loading the grid
                            // pads itself for the navigation bar.
                            GalleryItemGridLayout(modifier = Modifier.fillMaxSize()) {
                                // Fifteen square placeholder cells: five rows of three with the
                                // phone column count, or three rows of five with the tablet one.
                                items(15) {
                                    Box(
                                        modifier = Modifier
                                            .aspectRatio(1f)
                                            .background(PaletteColors.background),
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Portrait grid shared by the Loading and Loaded cases. It has a fixed column count chosen by
 * device class, 2dp gutters, a 1dp side inset, and bottom content padding that scrolls with the
 * items, so only the end of the list stops above that space.
 */
@Composable
private fun GalleryItemGridLayout(
    modifier: Modifier = Modifier,
    hasBottomToolbar: Boolean = false,
    content: LazyGridScope.() -> Unit,
) {
    // Without the toolbar, the grid itself has to keep clear of the navigation bar.
    val bottomPadding = if (hasBottomToolbar) {
        16.dp
    } else {
        // For example, a 48dp navigation-bar inset gives 48 + 16 = 64dp of bottom content padding.
        // A smaller inset gives a correspondingly smaller sum, never less than 16dp.
        WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding() + 16.dp
    }
    // useTabletLayout picks 5 columns, otherwise 3. With a 1dp inset on each side and 2dp spacing,
    // a 360dp-wide phone gets (360 - 2 - 4) / 3 = 118dp per cell.
    LazyVerticalGrid(
        columns = GridCells.Fixed(if (useTabletLayout()) 5 else 3),
        modifier = modifier.padding(horizontal = 1.dp),
        contentPadding = PaddingValues(bottom = bottomPadding),
        verticalArrangement = Arrangement.spacedBy(2.dp),
        horizontalArrangement = Arrangement.spacedBy(2.dp),
        content = content,
    )
}

/**
 * Landscape layout. Each load state is split by GalleryLandscapeLayout into a narrow left panel of
 * sources and a wide right panel of content. Unlike the portrait path, it shows sources as a grid,
 * a spinner instead of placeholder cells while loading, and takes no onShowAllBucket.
 */
@Composable
private fun GalleryLandscapeContent(
    uiState: MediaLoadState,
    config: GalleryConfig,
    onItemClick: (MediaModels) -> Unit,
    onCloseClick: () -> Unit,
    onOpenPermissionSetting: () -> Unit,
    onMediaPartialAccessSettingClick: () -> Unit,
    onSelectMediaBucket: (MediaListItem.MediaBucket) -> Unit,
    onDeselectMediaItem: (MediaModels.MediaItem) -> Unit,
    onClearSelectedMediaItems: () -> Unit,
    onConfirmSelectedMediaItems: () -> Unit,
    selectedMediaState: SelectionState,
    modifier: Modifier = Modifier,
    scaffoldState: ScaffoldState = rememberScaffoldState(),
) {
    // Uses the same top bar and snackbar host as the portrait layout. The Box below paints black
    // before applying the scaffold padding, so the black covers the whole body, padding included.
    Scaffold(
        modifier = modifier,
        scaffoldState = scaffoldState,
        topBar = {
            EditorTopBarContent(
                title = { GalleryTitle(config = config) },
                modifier = Modifier.fillMaxWidth(),
                actions = {
                    GalleryCloseButton(onClick = onCloseClick)
                },
                windowInsets = AppBarDefaults.topAppBarWindowInsets,
            )
        },
        snackbarHost = {
            EditorSnackbarHost(
                hostState = it,
                modifier = Modifier
                    .padding(bottom = config.toolbarHeightFor())
                    .navigationBarsPadding(),
            )
        },
    ) { paddingValues ->
        Crossfade(targetState = uiState, label = "galleryUiState") { state ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black)
                    .padding(paddingValues),
            ) {
                // The toolbar section pads itself for the navigation bar, so the panels get no
                // bottom padding when it is shown. Otherwise they clear the navigation bar plus
                // 8dp; for example, a 48dp inset gives 56dp. This reads the faded state, so each
                // Crossfade child computes its own value.
                val panelBottomPadding = if (shouldShowBottomToolbar(state, config)) {
                    0.dp
                } else {
                    WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding() + 8.dp
                }

                when (state) {
                    is MediaLoadState.NoPermission -> {
                        // In the no-permission case, the left panel lists sources only if there
                        // are any, with actions always enabled and no bucket highlighted; bucket
                        // taps are dropped.
                        GalleryLandscapeLayout(
                            left = {
                                if (state.mediaSources.isNotEmpty()) {
                                    GalleryMediaSourceGrid(
                                        state.mediaSources,
                                        { bucket ->
                                            if (bucket is MediaListItem.MediaAction) {
                                                onItemClick(bucket.item)
                                            }
                                        },
                                        showMediaActions = true,
                                        selectedBucketId = null,
                                    )
                                }
                            },
                            right = {
                                Column(
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .padding(horizontal = 160.dp),
                                    verticalArrangement = Arrangement.Center,
                                    horizontalAlignment = Alignment.CenterHorizontally,
                                ) {
                                    // Same prompt and button as in portrait, but the 160dp side
                                    // padding keeps the text column narrow inside the much wider
                                    // right panel.
                                    Text(
                                        text = stringResource(R.string.gallery_permission_title),
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .padding(bottom = 24.dp),
                                        fontSize = 13.sp,
                                        textAlign = TextAlign.Center,
                                    )
                                    Text(
                                        text = stringResource(R.string.gallery_permission_message),
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .padding(bottom = 32.dp),
                                        color = PaletteColors.weak,
                                        fontSize = 10.sp,
                                        textAlign = TextAlign.Center,
                                    )
                                    OutlinedButton(
                                        onClick = onOpenPermissionSetting,
                                        shape = RoundedCornerShape(5.dp),
                                        border = BorderStroke(1.dp, PaletteColors.weak),
                                        colors = ButtonDefaults.outlinedButtonColors(backgroundColor = Color.White),
                                        contentPadding = PaddingValues(horizontal = 8.dp, vertical = 11.dp),
                                    ) {
                                        Text(text = stringResource(R.string.gallery_permission_button))
                                    }
                                }
                            },
                            modifier = Modifier.padding(bottom = panelBottomPadding),
                        )
                    }

                    is MediaLoadState.Loading -> {
                        // Loading always composes the source grid, even before any sources exist,
                        // and uses its default showMediaActions and selectedBucketId. The right
                        // panel shows only a spinner, centered through BoxScope.align.
                        GalleryLandscapeLayout(
                            left = {
                                GalleryMediaSourceGrid(
                                    state.mediaSources,
                                    { item ->
                                        if (item is MediaListItem.MediaAction) {
                                            onItemClick(item.item)
                                        } else if (item is MediaListItem.MediaBucket) {
                                            onSelectMediaBucket(item)
                                        }
                                    },
                                )
                            },
                            right = {
                                CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
                            },
                            modifier = Modifier.padding(bottom = panelBottomPadding),
                        )
                    }

                    is MediaLoadState.Loaded -> {
                        // Same bucket fallback as in portrait: the selected bucket first, then the
                        // first loaded bucket, then none.
                        val bucket = selectedMediaState.selectedMediaBucket ?: state.firstBucket
                        // The Column lets the two-panel layout take weight(1f), so the toolbar
                        // section below keeps its natural height.
                        Column(modifier = Modifier.fillMaxSize()) {
                            // The left panel stacks an optional partial-access banner above the
                            // source grid. It uses the same showMediaActions rule as portrait:
                            // always on for static stickers, and for animated stickers only in a
                            // new project with nothing selected.
                            GalleryLandscapeLayout(
                                left = {
                                    if (state.isPartialPermission) {
                                        MediaPartialAccessSetting(
                                            settingText = stringResource(partialAccessMessageRes(config)),
                                            onClick = onMediaPartialAccessSettingClick,
                                            modifier = Modifier
                                                .fillMaxWidth()
                                                .padding(start = 12.dp, top = 16.dp, end = 12.dp, bottom = 8.dp),
                                        )
                                    }
                                    val showMediaActions = when (config) {
                                        is GalleryConfig.ForStaticSticker -> true
                                        is GalleryConfig.ForAnimatedSticker ->
                                            config.isNewProject() && selectedMediaState.hasNoSelection
                                    }
                                    GalleryMediaSourceGrid(
                                        state.mediaSources,
                                        { item ->
                                            if (item is MediaListItem.MediaAction) {
                                                onItemClick(item.item)
                                            } else if (item is MediaListItem.MediaBucket) {
                                                onSelectMediaBucket(item)
                                            }
                                        },
                                        showMediaActions = showMediaActions,
                                        selectedBucketId = bucket?.bucketId,
                                    )
                                },
                                right = {
                                    if (state.noLocalMediaItem) {
                                        // Same keyless remembered empty-message lookup as in the
                                        // portrait layout.
                                        val selectionEmptyRes = remember {
                                            { selectionType: SelectionType ->
                                                when (selectionType) {
                                                    SelectionType.PHOTO_ONLY -> R.string.gallery_empty_photo
                                                    SelectionType.VIDEO_ONLY -> R.string.gallery_empty_video
                                                    SelectionType.PHOTO_AND_VIDEO ->
                                                        R.string.gallery_empty_photo_and_video
                                                }
                                            }
                                        }
                                        val emptyRes = when (config) {
                                            is GalleryConfig.ForStaticSticker -> R.string.gallery_empty_photo
                                            is GalleryConfig.ForAnimatedSticker -> selectionEmptyRes(
                                                config.pickerMode.selectionType,
                                            )
                                        }
                                        // The empty message is centered in the right panel. Unlike
                                        // in portrait, the item grid is not composed at all in
                                        // this case.
                                        Box(
                                            modifier = Modifier.fillMaxSize(),
                                            contentAlignment = Alignment.Center,
                                        ) {
                                            Text(
                                                text = stringResource(emptyRes),
                                                modifier = Modifier
                                                    .fillMaxWidth()
                                                    .padding(horizontal = 160.dp),
                                                fontSize = 13.sp,
                                                textAlign = TextAlign.Center,
                                            )
                                        }
                                    } else {
                                        // The landscape grid always has five columns, with 8dp
                                        // gutters and 16dp padding, whatever useTabletLayout
                                        // returns. It adds no navigation-bar padding, because
                                        // panelBottomPadding handles that outside the panels.
                                        LazyVerticalGrid(
                                            columns = GridCells.Fixed(5),
                                            modifier = Modifier.fillMaxSize(),
                                            contentPadding = PaddingValues(16.dp),
                                            verticalArrangement = Arrangement.spacedBy(8.dp),
                                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                                        ) {
                                            // A missing bucket gives an empty grid. The cells are
                                            // the same MediaListItemView used in portrait, reading
                                            // the shared selection state.
                                            val mediaItems = bucket?.items ?: emptyList()
                                            items(mediaItems) { mediaItem ->
                                                MediaListItemView(
                                                    item = mediaItem,
                                                    selectedMediaState = selectedMediaState,
                                                    config = config,
                                                    onItemClick = onItemClick,
                                                )
                                            }
                                        }
                                    }
                                },
                                modifier = Modifier
                                    .padding(bottom = panelBottomPadding)
                                    .weight(1f),
                            )
                            // Reads the faded state, as panelBottomPadding does, so the two always
                            // agree. textAlign Center centers the ObdeNex hint across the full
                            // width beneath both panels.
                            if (shouldShowBottomToolbar(state, config)) {
                                GalleryBottomToolbarSection(
                                    config = config,
                                    selectedMediaState = selectedMediaState,
                                    onDeselectMediaItem = onDeselectMediaItem,
                                    onClearSelectedMediaItems = onClearSelectedMediaItems,
                                    onConfirmSelectedMediaItems = onConfirmSelectedMediaItems,
                                    modifier = Modifier.background(Color.Black),
                                    textAlign = TextAlign.Center,
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Lays out two rounded panels side by side, 8dp apart and 8dp from the edges. Weights default to 1
 * : 3, so a 1000dp row, minus 16dp of side padding and the 8dp spacer, gives 244dp to the left
 * panel and 732dp to the right. left runs in a ColumnScope so its children stack; right runs in a
 * BoxScope so its content can use align.
 */
@Composable
private fun GalleryLandscapeLayout(
    left: @Composable ColumnScope.() -> Unit,
    right: @Composable BoxScope.() -> Unit,
    modifier: Modifier = Modifier,
    leftWeight: Float = 1f,
    rightWeight: Float = 3f,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp),
    ) {
        // fillMaxHeight makes both panels as tall as the row, so their rounded backgrounds line up
        // top and bottom.
        Column(
            modifier = Modifier
                .weight(leftWeight)
                .fillMaxHeight()
                .background(
                    color = PaletteColors.background,
                    shape = RoundedCornerShape(16.dp),
                ),
        ) {
            left()
        }
        // The spacer is the fixed gap between the panels; the weights share only the width that
        // remains after it.
        Spacer(Modifier.width(8.dp))
        Box(
            modifier = Modifier
                .weight(rightWeight)
                .fillMaxHeight()
                .background(
                    color = PaletteColors.background,
                    shape = RoundedCornerShape(16.dp),
                ),
        ) {
            right()
        }
    }
}
