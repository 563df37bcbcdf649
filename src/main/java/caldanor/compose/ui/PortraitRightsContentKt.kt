/*
 * Builds the portrait-rights confirmation screen: a scaffold with a top bar, a lazy list of
 * checkable resources, and a request-review button that is enabled only once every resource is
 * checked. Checked states live in a SnapshotStateMap keyed by resource, which starts all false.
 * Each row writes to it through a CheckChangeListener, and a derived state over the map drives the
 * button. One AlertDialogHolder is shared by the close action, the request-review click and the
 * success effect. One-shot effects from effectFlow are turned into toasts, a log entry, callbacks,
 * dialogs or a snackbar.
 */
package caldanor.compose.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.AppBarDefaults
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.runtime.toMutableStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.extension.handleError
import app.extension.showToast
import app.theme.PaletteColors as AppColors
import app.ui.component.FullLoadingDialog
import app.ui.component.HtmlText
import app.ui.component.LcsAppBar
import app.ui.component.LcsAppBarBackButton
import app.ui.component.LcsAppBarIconButton
import app.ui.component.LcsBottomButton

import com.linecorp.caldanor.model.PortraitRightConfirmationItemResource
import com.linecorp.caldanor.model.viewmodel.PackagingViewModel

import effect.FlowCollectEffect

import kotlinx.collections.immutable.ImmutableList
import kotlinx.coroutines.flow.Flow

import logging.CompositeLogger
import logging.LogTag

import resources.R

/**
 * Header text placed as the first item of the list.
 */
@Composable
private fun PortraitRightsIntro() {
    Text(
        text = stringResource(R.string.portrait_rights_header),
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = dimensionResource(R.dimen.horizontal_padding), vertical = 16.dp),
        color = AppColors.textPrimary,
        fontSize = 11.sp,
    )
}

/**
 * onRequestReviewStart runs before the confirm dialog is shown. The confirm and cancel callbacks
 * are handed to the dialog state rather than called here.
 */
private fun onRequestReviewClick(
    onRequestReviewStart: () -> Unit,
    alertState: AlertDialogHolder,
    uiState: PackagingViewModel.UiState.PortraitRights,
    onRequestReviewConfirm: () -> Unit,
    onRequestReviewCancel: () -> Unit
) {
    onRequestReviewStart()
    // A null stickerPackage or a null flag counts as false. For example, a package with no
    // isAutoRelease value gives isAutoRelease = false.
    val isAutoRelease = uiState.stickerPackage?.isAutoRelease?.value ?: false
    val isShowcased = uiState.stickerPackage?.isShowcased?.value ?: false
    alertState.show(ReviewDialogState.RequestReviewConfirm(isAutoRelease, isShowcased, onRequestReviewConfirm, onRequestReviewCancel))
}

/**
 * Stateless: the row shows the checked value its caller passes in and only reports taps. It does
 * not change until the caller passes a new value. With the default callback, taps do nothing.
 */
@Composable
fun PortraitRightsCheckItem(
    titleTextRes: Int,
    bodyTextRes: Int,
    checked: Boolean,
    modifier: Modifier = Modifier,
    onCheckChange: (Boolean) -> Unit = ::noOpCheckChange,
) {
    // Remembered so the same interaction source survives recomposition. Passing indication = null
    // gives the tap no visual feedback.
    val interactionSource = remember { MutableInteractionSource() }
    Row(
        modifier = modifier
            .clickable(interactionSource = interactionSource, indication = null) { toggleCheck(onCheckChange, checked) }
            .background(Color.White)
            .fillMaxWidth()
            .padding(horizontal = 24.dp, vertical = 20.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Image(
            painter = painterResource(if (checked) R.drawable.ic_checkbox_checked else R.drawable.ic_checkbox_unchecked),
            contentDescription = null,
            modifier = Modifier.size(22.dp),
            contentScale = ContentScale.Fit,
        )
        Column(modifier = Modifier.padding(start = 16.dp)) {
            Text(text = stringResource(titleTextRes), color = AppColors.textPrimary, fontSize = 11.sp)
            HtmlText(bodyTextRes, Modifier.padding(top = 3.dp), AppColors.textSecondary)
        }
    }
}

/**
 * Default for onCheckChange, so rows built without a listener ignore taps.
 */
private fun noOpCheckChange(checked: Boolean) {
}

/**
 * Reports the opposite of the current state: checked = true invokes onCheckChange(false).
 */
private fun toggleCheck(onCheckChange: (Boolean) -> Unit, checked: Boolean) {
    onCheckChange.invoke(!checked)
}

@Composable
fun PortraitRightsContent(
    uiState: PackagingViewModel.UiState.PortraitRights,
    effectFlow: Flow<PackagingViewModel.PortraitRightsEffect>,
    onBackClick: () -> Unit,
    onCloseConfirm: () -> Unit,
    onRequestReviewStart: () -> Unit,
    onRequestReviewConfirm: () -> Unit,
    onRequestReviewCancel: () -> Unit,
    onRequestReviewSuccess: () -> Unit,
    onRequestReviewSuccessConfirm: () -> Unit,
    onAutoReleaseRequestReviewSuccess: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val resourceList = uiState.resourceList
    // Keyed on resourceList, so a new list builds a fresh map with every entry false and drops
    // earlier checks. Equal resources collapse into one key, and their rows then share one state.
    val checkMap = remember(resourceList) { resourceList.map { it to false }.toMutableStateMap() }
    // derivedStateOf reruns areAllChecked when the map changes. Keying on checkMap gives each new
    // map its own derived state.
    val agreed = remember(checkMap) { derivedStateOf { areAllChecked(checkMap) } }
    val alertState = rememberPortraitRightsAlertDialogHostState()
    val scaffoldState = rememberScaffoldState()
    Scaffold(
        modifier = modifier,
        scaffoldState = scaffoldState,
        topBar = { PortraitRightsTopBar(onBackClick, alertState, onCloseConfirm) },
        backgroundColor = AppColors.backgroundSecondary,
    ) { paddings ->
        Column(modifier = Modifier.padding(paddings).fillMaxSize()) {
            // The list takes the height above the bottom button, so the button stays pinned below
            // it.
            PortraitRightsList(resourceList, checkMap)
            LcsBottomButton(
                text = stringResource(R.string.request_review),
                onClick = { onRequestReviewClick(onRequestReviewStart, alertState, uiState, onRequestReviewConfirm, onRequestReviewCancel) },
                modifier = Modifier.fillMaxWidth(),
                enabled = isAgreed(agreed),
            )
        }
    }
    // Shown while a request is in flight, on top of the screen content.
    if (uiState.isRequestingReview) {
        FullLoadingDialog()
    }
    // Given the same alertState that the click handlers and the success effect call show on.
    PortraitRightsAlertDialogHost(alertState)
    val context = LocalContext.current
    FlowCollectEffect(effectFlow, uiState.stickerPackage?.isAutoRelease) { effect ->
        when (effect) {
            is PackagingViewModel.PortraitRightsEffect.HandleApiError -> {
                // API errors are handed to handleError together with the current context.
                handleError(effect.error, context)
            }
            is PackagingViewModel.PortraitRightsEffect.HandleRequestReviewValidationError -> {
                showToast(context, R.string.request_review_validation_error)
            }
            is PackagingViewModel.PortraitRightsEffect.StickerIntegrityError -> {
                showToast(context, R.string.sticker_validation_error)
                // The log line includes the failing image URL and the error message, along with
                // the toast.
                CompositeLogger.error(null, LogTag.ANIMATED_STICKER_VALIDATION_ERROR,
                    "Sticker Image(" + effect.stickerImage.imageUrl + ") validation error " + effect.errorMessage)
            }
            is PackagingViewModel.PortraitRightsEffect.HandleRequestReviewSuccess -> {
                // onRequestReviewSuccess runs in both cases. Auto-release packages skip the
                // success dialog and go straight to onAutoReleaseRequestReviewSuccess.
                onRequestReviewSuccess()
                if (effect.isAutoRelease) {
                    onAutoReleaseRequestReviewSuccess()
                } else {
                    alertState.show(ReviewDialogState.RequestSuccess(onRequestReviewSuccessConfirm))
                }
            }
            is PackagingViewModel.PortraitRightsEffect.StickerNonExistingError -> {
                // The handler suspends here until the snackbar is dismissed.
                scaffoldState.snackbarHostState.showSnackbar(context.getString(R.string.sticker_validation_error))
            }
        }
    }
}

/**
 * Stops at the first false value, so {a: true, b: false} returns false at b. An empty map returns
 * true.
 */
private fun areAllChecked(checkMap: SnapshotStateMap<PortraitRightConfirmationItemResource, Boolean>): Boolean {
    val iterator = checkMap.values.iterator()
    while (iterator.hasNext()) {
        if (!iterator.next()) {
            return false
        }
    }
    return true
}

/**
 * Reading value inside composition subscribes the caller to changes of the derived state.
 */
private fun isAgreed(agreed: State<Boolean>): Boolean {
    return agreed.value
}

/**
 * Back calls onBackClick directly. The close icon only opens a confirm dialog, and onCloseConfirm
 * runs from that dialog.
 */
@Composable
private fun PortraitRightsTopBar(
    onBackClick: () -> Unit,
    alertState: AlertDialogHolder,
    onCloseConfirm: () -> Unit,
) {
    LcsAppBar(
        backgroundColor = Color.White,
        navigationIcon = { LcsAppBarBackButton(onClick = onBackClick) },
        title = { Row { PortraitRightsContentSingletons.appBarLambda(this) } },
        actions = { LcsAppBarIconButton(R.drawable.ic_close, onClick = { showCloseConfirm(alertState, onCloseConfirm) }) },
        elevation = 1.dp,
        windowInsets = AppBarDefaults.topAppBarWindowInsets,
    )
}

private fun showCloseConfirm(alertState: AlertDialogHolder, onCloseConfirm: () -> Unit) {
    alertState.show(ReviewDialogState.CloseConfirm(onCloseConfirm))
}

/**
 * The list is a header item, one row per resource, then a footer item. It takes the height the
 * request button leaves.
 */
@Composable
private fun ColumnScope.PortraitRightsList(
    resourceList: ImmutableList<PortraitRightConfirmationItemResource>,
    checkMap: SnapshotStateMap<PortraitRightConfirmationItemResource, Boolean>,
) {
    LazyColumn(modifier = Modifier.weight(1f)) {
        item { PortraitRightsIntro() }
        // No key is given, so rows are keyed by position. The listener stays tied to its resource
        // through remember.
        items(resourceList) { resource ->
            // A resource absent from checkMap shows as unchecked. The listener is rebuilt when
            // checkMap or the resource changes, so a tap never writes into a replaced map.
            PortraitRightsCheckItem(
                resource.titleTextRes, resource.bodyTextRes, checkMap.getOrDefault(resource, false),
                Modifier.fillMaxWidth().padding(bottom = 1.dp),
                remember(checkMap, resource) { CheckChangeListener(checkMap, resource) },
            )
        }
        // Trailing item after all rows, so it scrolls with the list rather than staying fixed.
        item { PortraitRightsContentSingletons.itemLambda(this) }
    }
}
