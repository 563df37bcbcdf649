/*
 * Shows a loading screen, an error screen or a four-column grid of downloaded frames, depending on
 * uiState. Tapping a frame adds it to or removes it from the state's selectedObdeNexList. The app
 * bar's delete button and the confirmation dialog both read that list. Confirming hands a copy of
 * the selection to onDeleteButtonClick. While isDeleting is set, a full loading dialog covers the
 * grid, and each DeletionFailed effect from effectFlow becomes a snackbar in this scaffold.
 */
package app.sticker.screen

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material.AppBarDefaults
import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldDefaults
import androidx.compose.material.SnackbarHost
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.buttons.ButtonKind
import app.buttons.showActionableAlertDialog
import app.sticker.R
import app.theme.PaletteColors
import app.ui.component.FullLoadingDialog
import app.ui.component.LcsAppBar
import app.ui.component.LcsAppBarBackButton
import coil.compose.AsyncImage
import com.linecorp.caldanor.model.ObdeNex
import com.linecorp.caldanor.model.viewmodel.ObdeNexDownloadManagementEffect
import com.linecorp.caldanor.model.viewmodel.ObdeNexDownloadManagementUiState
import compose.extension.rippleClickable
import effect.FlowCollectEffect
import kotlinx.coroutines.flow.Flow
import screens.CommonErrorScreen
import screens.CommonLoadingScreen

/**
 * The downloaded deco frames as a grid: tapping a frame selects it, the app bar's button deletes
 * the selected frames after a confirmation.
 */
@Composable
fun ObdeNexDownloadManagementScreen(
    uiState: ObdeNexDownloadManagementUiState,
    onDeleteButtonClick: (List<ObdeNex>) -> Unit,
    onReloadRequested: () -> Unit,
    effectFlow: Flow<ObdeNexDownloadManagementEffect>,
    modifier: Modifier = Modifier,
) {
    // Only the delete button sets this to true and only onDismissRequest sets it back. Because it
    // uses remember, it survives recomposition but not recreation of the screen.
    var showDeleteDialog by remember { mutableStateOf(false) }
    // The same state object goes to the Scaffold and to the effect collector below, so snackbars
    // appear in this scaffold's host.
    val scaffoldState = rememberScaffoldState()
    // The delete button is enabled only in Success with a non-empty selection, so the dialog
    // cannot be opened while loading, on error, or with nothing picked.
    Scaffold(
        contentWindowInsets = ScaffoldDefaults.contentWindowInsets,
        modifier = modifier,
        scaffoldState = scaffoldState,
        topBar = {
            LcsAppBar(
                backgroundColor = Color.White,
                navigationIcon = { LcsAppBarBackButton() },
                title = { Text(stringResource(R.string.obdeNexDownloadManagementTitle)) },
                actions = {
                    TextButton(
                        onClick = { showDeleteDialog = true },
                        enabled = uiState is ObdeNexDownloadManagementUiState.Success && uiState.selectedObdeNexList.isNotEmpty(),
                    ) { Text(stringResource(R.string.font_download_management_delete)) }
                },
                elevation = 1.dp,
                windowInsets = AppBarDefaults.topAppBarWindowInsets,
            )
        },
        snackbarHost = { SnackbarHost(it) },
    ) { paddings ->
        when (uiState) {
            // Loading and Error are matched by equality, while Success is matched with is because
            // it carries data.
            ObdeNexDownloadManagementUiState.Loading -> CommonLoadingScreen()
            // The screen does not change its own state on reload; it only reports the request
            // through onReloadRequested.
            ObdeNexDownloadManagementUiState.Error -> CommonErrorScreen(onReloadClick = onReloadRequested)
            is ObdeNexDownloadManagementUiState.Success -> {
                // Four fixed columns, with 16dp of grid padding plus 4dp around each cell.
                LazyVerticalGrid(
                    GridCells.Fixed(4),
                    Modifier.padding(paddings).fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                ) {
                    // Items are keyed by id, so a frame keeps its item when the list changes; a
                    // lazy grid throws if two frames share an id.
                    items(uiState.obdeNexList, key = { it.id }) { frame ->
                        val isSelected = frame in uiState.selectedObdeNexList
                        // The border is always drawn and is only transparent when the frame is not
                        // selected, so selecting a frame never changes the cell's size.
                        AsyncImage(
                            model = frame.previewUrl,
                            contentDescription = frame.name,
                            modifier = Modifier
                                .padding(4.dp)
                                .aspectRatio(1f)
                                .border(2.dp, if (isSelected) PaletteColors.primary else Color.Transparent)
                                .rippleClickable {
                                    // The selection is changed in place on the list held by
                                    // uiState; no selection callback leaves this screen.
                                    if (isSelected) uiState.selectedObdeNexList.remove(frame) else uiState.selectedObdeNexList.add(frame)
                                },
                            alignment = Alignment.Center,
                        )
                    }
                }
                // This is inside the Success branch, so the dialog can only appear while the state
                // is Success.
                if (showDeleteDialog) {
                    // toList() copies the selection, so taps made after confirming do not alter
                    // the list the caller received.
                    showActionableAlertDialog(
                        onDismissRequest = { showDeleteDialog = false },
                        onActionClick = { onDeleteButtonClick(uiState.selectedObdeNexList.toList()) },
                        title = stringResource(R.string.obdeNexDownloadManagementTitle),
                        text = stringResource(R.string.font_download_management_delete_message, uiState.getSelectedItemFileSize()),
                        actionButtonText = stringResource(R.string.font_download_management_delete_confirm),
                        buttonType = ButtonKind.DangerAction,
                    )
                }
                // Drawn after the grid and the dialog, so it sits on top of both while a deletion
                // runs.
                if (uiState.isDeleting) {
                    FullLoadingDialog()
                }
            }
        }
    }
    // The context is read here because composition locals can only be read during composition, not
    // inside the collector's lambda.
    val context = LocalContext.current
    // showSnackbar suspends until the snackbar is dismissed or times out.
    FlowCollectEffect(effectFlow) { effect ->
        when (effect) {
            ObdeNexDownloadManagementEffect.DeletionFailed ->
                scaffoldState.snackbarHostState.showSnackbar(context.getString(R.string.font_download_management_delete_failed))
        }
    }
}
