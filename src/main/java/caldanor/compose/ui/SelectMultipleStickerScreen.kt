/*
 * Shows a screen where the user picks several stickers and then saves, shares, duplicates, moves
 * or deletes them. SelectMultipleStickerScreen collects the sticker list and UI state from flows
 * and composes the content only once a list has arrived. It also keeps a full-screen loading
 * dialog and a sticker-limit error dialog on top, and sends view-model effects to error handling.
 * SelectMultipleStickerContent holds the remembered state (selection, delete-dialog flag, bottom
 * sheet state, coroutine scope) and passes it down to the bar, sheet and dialog. Every action
 * reads scaffoldState.selectedImages when it runs, and delete first waits for a confirmation
 * dialog.
 */
@file:OptIn(ExperimentalMaterialApi::class)

package caldanor.compose.ui

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.material.AppBarDefaults
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.compose.layout.useAdaptiveLayout
import app.sticker.ui.SelectStickerScaffold
import app.sticker.ui.SelectStickerScaffoldState
import app.sticker.ui.rememberSelectStickerScaffoldState
import app.ui.component.DeleteStickerDialog
import app.ui.component.EditStickerBottomBar
import app.ui.component.FullLoadingDialog
import app.ui.component.LandscapeEditStickerBottomBar
import app.ui.component.LcsAppBar
import app.ui.component.LcsAppBarBackButton
import app.ui.component.SaveOrShareStickerBottomSheet
import app.ui.component.StickerLimitErrorDialogHost
import app.ui.component.rememberStickerLimitErrorDialogHostState
import app.ui.component.snackbarHost
import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.model.StickerImage
import com.linecorp.caldanor.model.StickerType
import com.linecorp.caldanor.model.isImageExist
import com.linecorp.caldanor.model.viewmodel.StickerManipulationViewModel
import effect.FlowCollectEffect
import kotlinx.collections.immutable.ImmutableList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import sticker.error.StickerException

/**
 * All opening and closing of the delete dialog goes through this write; changing the MutableState
 * recomposes whatever reads it, such as the check before DeleteStickerDialog.
 */
private fun setStateValue(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

@Composable
private fun BottomSheetContent(
    scope: CoroutineScope,
    sheetState: ModalBottomSheetState,
    onSaveClick: (List<StickerImage>) -> Unit,
    scaffoldState: SelectStickerScaffoldState,
    onShareClick: (List<StickerImage>) -> Unit,
    onExternalStoragePermissionDenied: () -> Unit
) {
    // Navigation bar insets become padding so the sheet's buttons are not drawn under the system
    // navigation bar.
    val contentPadding = WindowInsets.navigationBars.asPaddingValues()
    // Both sheet actions start hiding the sheet and hand over the selection as it stands at tap
    // time.
    SaveOrShareStickerBottomSheet(
        onSaveSticker = { hideSheetAndCallback(scope, onSaveClick, scaffoldState, sheetState) },
        onShareSticker = { hideSheetAndCallbackAlt(scope, onShareClick, scaffoldState, sheetState) },
        onExternalStoragePermissionDenied = onExternalStoragePermissionDenied,
        contentPadding = contentPadding
    )
}

private fun hideSheetAndCallback(
    scope: CoroutineScope,
    callback: (List<StickerImage>) -> Unit,
    scaffoldState: SelectStickerScaffoldState,
    sheetState: ModalBottomSheetState
) {
        // launch returns at once, so the callback below runs while the hide animation is still
        // going, without waiting for it to finish.
        scope.launch { sheetState.hide() }
        callback(scaffoldState.selectedImages)
}

/**
 * Used for share; same steps as the save path, so share also gets the selection from tap time
 * while the sheet is still hiding.
 */
private fun hideSheetAndCallbackAlt(
    scope: CoroutineScope,
    callback: (List<StickerImage>) -> Unit,
    scaffoldState: SelectStickerScaffoldState,
    sheetState: ModalBottomSheetState
) {
    scope.launch { sheetState.hide() }
    callback(scaffoldState.selectedImages)
}

@Composable
private fun SelectMultipleStickerScaffold(
    scaffoldState: SelectStickerScaffoldState,
    isTablet: Boolean,
    onBackPressed: () -> Unit,
    stickerType: StickerType,
    onInvokeSave: (List<StickerImage>) -> Unit,
    onInvokeShare: (List<StickerImage>) -> Unit,
    onInvokeDuplicate: (List<StickerImage>) -> Unit,
    onInvokeMove: (List<StickerImage>) -> Unit,
    onExternalStoragePermissionDenied: () -> Unit,
    scope: CoroutineScope,
    sheetState: ModalBottomSheetState,
    showDeleteDialog: MutableState<Boolean>,
    snackbarHostState: SnackbarHostState
) {
    // isTablet goes to both the scaffold and the bottom bar, so the layout and the bar variant
    // always agree; the snackbar host is given isError = true for every snackbar it shows.
    SelectStickerScaffold(
        scaffoldState = scaffoldState,
        colors = MaterialTheme.colors,
        modifier = Modifier.fillMaxSize(),
        topBar = {
            AppBarContent(onBackPressed)
        },
        bottomBar = {
            BottomBarContent(
                isTablet,
                scaffoldState,
                stickerType,
                onInvokeSave,
                onInvokeShare,
                onInvokeDuplicate,
                onInvokeMove,
                onExternalStoragePermissionDenied,
                scope,
                sheetState,
                showDeleteDialog
            )
        },
        snackbarHost = {
            snackbarHost(
                snackbarHostState,
                Modifier.padding(16.dp),
                isError = true
            )
        },
        isTablet = isTablet
    )
}

@Composable
private fun AppBarContent(onBackPressed: () -> Unit) {
    // No title is passed; the only navigation element is the back button, drawn on a transparent
    // bar with 1.dp elevation and top app bar insets.
    LcsAppBar(
        backgroundColor = Color.Transparent,
        navigationIcon = { LcsAppBarBackButton(onClick = onBackPressed) },
        elevation = 1.dp,
        windowInsets = AppBarDefaults.topAppBarWindowInsets
    )
}

@Composable
private fun BottomBarContent(
    isTablet: Boolean,
    scaffoldState: SelectStickerScaffoldState,
    stickerType: StickerType,
    onInvokeSave: (List<StickerImage>) -> Unit,
    onInvokeShare: (List<StickerImage>) -> Unit,
    onInvokeDuplicate: (List<StickerImage>) -> Unit,
    onInvokeMove: (List<StickerImage>) -> Unit,
    onExternalStoragePermissionDenied: () -> Unit,
    scope: CoroutineScope,
    sheetState: ModalBottomSheetState,
    showDeleteDialog: MutableState<Boolean>
) {
    // The tablet variant has its own save and share buttons. The phone variant has none, and its
    // "more" button opens the modal sheet that holds save and share instead.
    if (isTablet) {
        // Turns the bar off when nothing is selected: 0 selected gives false, 1 or more gives
        // true.
        val enabled = scaffoldState.selectedImages.isNotEmpty()
        // true when at least one selected sticker has no image
        val hasMissingImage = scaffoldState.selectedImages.any { !it.isImageExist() }
        // These lambdas read selectedImages only when clicked, not when built, so they always pass
        // the selection as it is at that moment.
        val onSave = { invokeWithStickersSave(onInvokeSave, scaffoldState) }
        val onShare = { invokeWithStickersShare(onInvokeShare, scaffoldState) }
        val onDuplicate = { invokeWithStickers(onInvokeDuplicate, scaffoldState) }
        val onMove = { invokeWithStickersMove(onInvokeMove, scaffoldState) }
        // Delete only raises the dialog flag; nothing is deleted until the user confirms in
        // DeleteStickerDialog.
        val onEnable = { enableFlag(showDeleteDialog) }
        // The missing-image condition goes to isAnimating here but to isHidden on the phone bar;
        // the same rule feeds a different parameter in each variant.
        LandscapeEditStickerBottomBar(
            type = stickerType,
            onSaveClick = onSave,
            onShareClick = onShare,
            onDuplicateClick = onDuplicate,
            onMoveClick = onMove,
            onDeleteClick = onEnable,
            onExternalStoragePermissionDenied = onExternalStoragePermissionDenied,
            enabled = enabled,
            isAnimating = hasMissingImage
        )
    } else {
        // show() is a suspend call, so it is launched in the remembered scope rather than run
        // inside the click handler.
        val onSaveBar = { launchSheetCoroutine(scope, sheetState) }
        val onDuplicate = { invokeWithStickersDuplicate(onInvokeDuplicate, scaffoldState) }
        val onMove = { invokeWithStickersMoveBar(onInvokeMove, scaffoldState) }
        val onDelete = { enableFlagFromBar(showDeleteDialog) }
        // Same rule as the tablet branch: disabled with an empty selection.
        val enabled = scaffoldState.selectedImages.isNotEmpty()
        // true when at least one selected sticker has no image
        val hasMissingImage = scaffoldState.selectedImages.any { !it.isImageExist() }
        EditStickerBottomBar(
            stickerType = stickerType,
            onMoreClick = onSaveBar,
            onDuplicateClick = onDuplicate,
            onMoveClick = onMove,
            onDeleteClick = onDelete,
            enabled = enabled,
            isHidden = hasMissingImage
        )
    }
}

/**
 * Passes the current selection to the duplicate callback on tablet; the other invokeWithStickers
 * helpers below follow the same pattern for their own actions.
 */
private fun invokeWithStickers(callback: (List<StickerImage>) -> Unit, state: SelectStickerScaffoldState) {
        callback(state.selectedImages)
}

private fun invokeWithStickersMove(callback: (List<StickerImage>) -> Unit, state: SelectStickerScaffoldState) {
        callback(state.selectedImages)
}

private fun invokeWithStickersSave(callback: (List<StickerImage>) -> Unit, state: SelectStickerScaffoldState) {
        callback(state.selectedImages)
}

private fun invokeWithStickersShare(callback: (List<StickerImage>) -> Unit, state: SelectStickerScaffoldState) {
        callback(state.selectedImages)
}

private fun enableFlag(state: MutableState<Boolean>) {
        setStateValue(state, true)
}

/**
 * The launched coroutine suspends until the sheet finishes showing; if the scope's composition
 * leaves, the animation is cancelled with it.
 */
private fun launchSheetCoroutine(scope: CoroutineScope, sheetState: ModalBottomSheetState) {
        scope.launch { sheetState.show() }
}

private fun invokeWithStickersDuplicate(callback: (List<StickerImage>) -> Unit, state: SelectStickerScaffoldState) {
        callback(state.selectedImages)
}

private fun invokeWithStickersMoveBar(callback: (List<StickerImage>) -> Unit, state: SelectStickerScaffoldState) {
        callback(state.selectedImages)
}

private fun enableFlagFromBar(state: MutableState<Boolean>) {
        setStateValue(state, true)
}

/**
 * Clears the flag when the dialog is dismissed, which removes DeleteStickerDialog on the next
 * recomposition.
 */
private fun disableFlag(state: MutableState<Boolean>) {
        setStateValue(state, false)
}

/**
 * The flag is cleared first, so the dialog closes, and then the callback gets the selection as it
 * is at the moment of confirmation.
 */
private fun disableFlagAndInvoke(
    callback: (List<StickerImage>) -> Unit,
    state: SelectStickerScaffoldState,
    showDeleteDialog: MutableState<Boolean>
) {
        setStateValue(showDeleteDialog, false)
        callback(state.selectedImages)
}

/**
 * Cancel ends the same way as dismiss: the flag goes false and nothing is deleted.
 */
private fun disableFlagOnExit(state: MutableState<Boolean>) {
        setStateValue(state, false)
}

@Composable
fun SelectMultipleStickerScreen(
    currentLanviLio: LanviLio,
    stickersFlow: Flow<ImmutableList<StickerImage>>,
    uiStateFlow: Flow<StickerManipulationViewModel.UiState>,
    uiEffectFlow: Flow<StickerManipulationViewModel.Effect>,
    snackbarHostState: SnackbarHostState,
    dispatchEvent: (StickerManipulationViewModel.Event) -> Unit,
    onMoveClick: (List<StickerImage>) -> Unit,
    saveSticker: (List<StickerImage>) -> Unit,
    onExternalStoragePermissionDenied: () -> Unit,
    shareSticker: (List<StickerImage>) -> Unit,
    onBackPressed: () -> Unit,
    toastError: (Throwable) -> Unit
) {
    // With a null initial value the content is not composed until the flow first emits; collection
    // pauses while the lifecycle is below STARTED.
    val stickers = stickersFlow.collectAsStateWithLifecycle(initialValue = null)
    // Until the first emission a default UiState is used, so the loading check has a value from
    // the first frame.
    val uiState = uiStateFlow.collectAsStateWithLifecycle(
        initialValue = StickerManipulationViewModel.UiState()
    )
    // The error host is remembered here so the effect handler below can push errors into it with
    // setError.
    val errorHolder = rememberStickerLimitErrorDialogHostState()
    // Content is composed only for a non-null list; an empty list is still shown, with count 0.
    currentStickerList(stickers)?.let { list ->
        SelectMultipleStickerContent(
            stickerList = list,
            stickerType = currentLanviLio.stickerType,
            count = list.size,
            snackbarHostState = snackbarHostState,
            onDuplicate = { stickerImages ->
                duplicateStickerEvent(dispatchEvent, currentLanviLio, stickerImages)
            },
            onMoveClick = onMoveClick,
            onDeleteClick = { stickerImages -> deleteStickerEvent(dispatchEvent, stickerImages) },
            onSaveClick = saveSticker,
            onExternalStoragePermissionDenied = onExternalStoragePermissionDenied,
            onShareClick = shareSticker,
            onBackPressed = onBackPressed
        )
    }

    // Composed apart from the list check, so the dialog can appear even before any stickers have
    // arrived.
    StickerLimitErrorDialogHost(dialogHostState = errorHolder)
    // Drawn on top of the content while UiState.isFullLoading is true.
    if (isLoading(uiState)) FullLoadingDialog()

    // Each effect emitted by uiEffectFlow is handled here.
    FlowCollectEffect(uiEffectFlow) { effect ->
        when (effect) {
            StickerManipulationViewModel.Effect.CloseScreen -> { /* Do Nothing */ }
            is StickerManipulationViewModel.Effect.HandleDuplicationError -> {
                val throwable = effect.throwable
                // Sticker-specific failures go to the limit dialog; any other throwable falls back
                // to toastError.
                if (throwable is StickerException) {
                    errorHolder.setError(throwable)
                } else {
                    toastError(throwable)
                }
            }
            is StickerManipulationViewModel.Effect.HandleDeletionError -> {
                // Deletion failures always go to toastError, whatever their type.
                toastError(effect.throwable)
            }
        }
    }
}

/**
 * Reading state.value inside a composable ties recomposition to new list emissions.
 */
private fun currentStickerList(state: State<ImmutableList<StickerImage>?>): ImmutableList<StickerImage>? {
    return state.value
}

private fun isLoading(state: State<StickerManipulationViewModel.UiState>): Boolean {
    return state.value.isFullLoading
}

/**
 * The duplicate event carries currentLanviLio as its group together with the selected images.
 */
private fun duplicateStickerEvent(
    dispatchEvent: (StickerManipulationViewModel.Event) -> Unit,
    group: LanviLio,
    stickerImages: List<StickerImage>
) {
    dispatchEvent(StickerManipulationViewModel.Event.DuplicateSticker(group, stickerImages))
}

/**
 * The delete event carries only the selected images, with no group.
 */
private fun deleteStickerEvent(
    dispatchEvent: (StickerManipulationViewModel.Event) -> Unit,
    stickerImages: List<StickerImage>
) {
    dispatchEvent(StickerManipulationViewModel.Event.DeleteSticker(stickerImages))
}

@Composable
private fun SelectMultipleStickerContent(
    stickerList: ImmutableList<StickerImage>,
    stickerType: StickerType,
    count: Int,
    snackbarHostState: SnackbarHostState,
    onDuplicate: (List<StickerImage>) -> Unit,
    onMoveClick: (List<StickerImage>) -> Unit,
    onDeleteClick: (List<StickerImage>) -> Unit,
    onSaveClick: (List<StickerImage>) -> Unit,
    onExternalStoragePermissionDenied: () -> Unit,
    onShareClick: (List<StickerImage>) -> Unit,
    onBackPressed: () -> Unit
) {
    val isTablet = useAdaptiveLayout()
    // One selection state is shared by the sheet, both bars and the delete dialog, so all of them
    // act on the same selectedImages.
    val scaffoldState = rememberSelectStickerScaffoldState(stickerList, count)
    // remember keeps the flag across recompositions but not across configuration changes, which
    // would reset the dialog to hidden.
    val showDeleteDialog = remember { mutableStateOf(false) }
    // The sheet starts hidden and opens only through the phone bar's "more" action.
    val sheetState = rememberModalBottomSheetState(ModalBottomSheetValue.Hidden)
    // This scope belongs to this composition and runs the sheet's show and hide animations.
    val scope = rememberCoroutineScope()

    // The sheet and the scaffold are given the same sheetState and scaffoldState, so opening,
    // hiding and the selection stay in step between them.
    ModalBottomSheetLayout(
        sheetContent = {
            BottomSheetContent(
                scope,
                sheetState,
                onSaveClick,
                scaffoldState,
                onShareClick,
                onExternalStoragePermissionDenied
            )
        },
        modifier = Modifier.fillMaxSize(),
        sheetState = sheetState,
        sheetShape = RectangleShape
    ) {
        SelectMultipleStickerScaffold(
            scaffoldState = scaffoldState,
            isTablet = isTablet,
            onBackPressed = onBackPressed,
            stickerType = stickerType,
            onInvokeSave = onSaveClick,
            onInvokeShare = onShareClick,
            onInvokeDuplicate = onDuplicate,
            onInvokeMove = onMoveClick,
            onExternalStoragePermissionDenied = onExternalStoragePermissionDenied,
            scope = scope,
            sheetState = sheetState,
            showDeleteDialog = showDeleteDialog,
            snackbarHostState = snackbarHostState
        )
    }

    // The dialog exists only while the flag is true. Cancel and dismiss just clear the flag;
    // confirm clears it and sends the selection to onDeleteClick, which dispatches DeleteSticker.
    if (isDeleteDialogVisible(showDeleteDialog)) {
        val onDismiss: () -> Unit = { disableFlag(showDeleteDialog) }
        val onDelete: () -> Unit = { disableFlagAndInvoke(onDeleteClick, scaffoldState, showDeleteDialog) }
        DeleteStickerDialog(
            onCancelAction = { disableFlagOnExit(showDeleteDialog) },
            onDeleteAction = onDelete,
            onDismissRequest = onDismiss
        )
    }
}

/**
 * Reading the flag here is what makes this composable recompose when the dialog is opened or
 * closed.
 */
private fun isDeleteDialogVisible(state: MutableState<Boolean>): Boolean {
    return state.value
}
