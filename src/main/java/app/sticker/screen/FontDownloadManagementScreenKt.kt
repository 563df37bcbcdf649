/*
 * Draws a screen for managing downloaded fonts: a top bar with a delete action, and a body that
 * crossfades between a loading skeleton, an error screen with reload, and the font list or an
 * empty message, based on uiState. Tapping a row adds the font to the Success state's
 * selectedFontList or removes it. The delete button opens a confirmation dialog, and its action
 * hands that same list to onDeleteConfirm. While isDeleting is true a full-screen loading dialog
 * covers the list, and each DeletionFailed effect collected from effectFlow shows a snackbar.
 * DownloadedFontListLayout gives placeholder rows and real rows the same padded, spaced lazy
 * column.
 */
package app.sticker.screen

import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.animation.Crossfade
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.AppBarDefaults
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.buttons.ButtonKind
import app.buttons.showActionableAlertDialog
import app.sticker.R
import app.theme.ButtonColors
import app.theme.PaletteColors
import app.ui.component.FullLoadingDialog
import app.ui.component.LcsAppBar
import app.ui.component.LcsAppBarBackButton
import app.theme.PaletteColors.backgroundSecondary as ScreenBackgroundColor
import effect.FlowCollectEffect
import screens.CommonErrorScreen
import coil.compose.AsyncImage
import com.linecorp.caldanor.model.Font
import com.linecorp.caldanor.model.viewmodel.FontDownloadManagementEffect
import com.linecorp.caldanor.model.viewmodel.FontDownloadManagementUiState
import compose.extension.plus
import compose.extension.rippleClickable
import kotlinx.coroutines.flow.Flow

/**
 * Used as the minimum height of each font row and as the fixed height of each loading placeholder,
 * so the skeleton rows match the smallest real rows.
 */
private val ItemMinHeight = 44.dp

/**
 * Only the delete-dialog flag and the scaffold state are held locally; fonts, selection and
 * deletion progress come from uiState, and delete and reload requests leave through the callbacks.
 */
@Composable
public fun FontDownloadManagementScreen(
    uiState: FontDownloadManagementUiState,
    onDeleteConfirm: (List<Font>) -> Unit,
    onFontLicenseClick: (Font) -> Unit,
    onReloadClick: () -> Unit,
    effectFlow: Flow<FontDownloadManagementEffect>,
    modifier: Modifier = Modifier,
) {
    // Remembered across recompositions; set true by the toolbar button and set false only by the
    // dialog's dismiss request. The dialog is composed only inside the non-empty Success branch,
    // so in any other state a true flag shows nothing.
    var showDeleteDialog by remember { mutableStateOf(false) }
    // One scaffold state shared by the Scaffold below and the effect collector at the end, so
    // snackbars from effects appear in this screen's host.
    val scaffoldState = rememberScaffoldState()
    Scaffold(
        contentWindowInsets = ScaffoldDefaults.contentWindowInsets,
        modifier = modifier,
        scaffoldState = scaffoldState,
        topBar = {
            LcsAppBar(
                backgroundColor = Color.White,
                title = { Text(text = stringResource(R.string.font_download_management_title)) },
                navigationIcon = { LcsAppBarBackButton() },
                actions = {
                    if (uiState is FontDownloadManagementUiState.Success) {
                        // Present only in the Success state; disabled while selectedFontList is
                        // empty, so with no fonts selected the button shows but cannot be pressed.
                        TextButton(
                            onClick = { showDeleteDialog = true },
                            enabled = uiState.selectedFontList.isNotEmpty(),
                            colors = ButtonColors.toolbarGreenTextButtonColors(),
                        ) {
                            Text(text = stringResource(R.string.font_download_management_delete))
                        }
                    }
                },
                elevation = 1.dp,
                windowInsets = AppBarDefaults.topAppBarWindowInsets,
            )
        },
        snackbarHost = { hostState -> SnackbarHost(hostState = hostState) },
        backgroundColor = ScreenBackgroundColor,
    ) { paddingValues ->
        Box(modifier = Modifier.fillMaxSize().padding(paddingValues)) {
            // Keyed on the whole uiState value, so a change of state object, not only a change of
            // subtype, starts the crossfade.
            Crossfade(targetState = uiState, label = "fontDownloadManagementUiState") { state ->
                when (state) {
                    is FontDownloadManagementUiState.Success -> {
                        // With no fonts the centered message replaces the list, and neither the
                        // delete dialog nor the deleting overlay is composed.
                        if (state.fontList.isEmpty()) {
                            Box(modifier = Modifier.fillMaxSize()) {
                                Text(
                                    text = stringResource(R.string.font_download_management_empty),
                                    modifier = Modifier
                                        .padding(horizontal = 40.dp)
                                        .align(Alignment.Center),
                                    color = Color.Black,
                                    fontSize = 11.sp,
                                )
                            }
                        } else {
                            // Zero extra padding here, so the layout's own padding alone spaces
                            // the list from the screen edges.
                            DownloadedFontListLayout(
                                contentPadding = PaddingValues(0.dp),
                                modifier = Modifier.fillMaxSize(),
                            ) {
                                // Font id is the item key, which lets animateItem animate rows
                                // that vanish after a deletion and keeps item state attached to
                                // the right font.
                                items(items = state.fontList, key = { font -> font.id }) { font ->
                                    val isSelected = state.selectedFontList.contains(font)
                                    // Selection is decided by list membership, which uses Font's
                                    // equals; the click closure captures the isSelected value from
                                    // this composition, so it adds or removes according to what
                                    // the row currently shows.
                                    DownloadedFontItem(
                                        font = font,
                                        isSelected = isSelected,
                                        onClick = {
                                            // Selection is toggled directly on the state's list.
                                            if (isSelected) {
                                                state.selectedFontList.remove(font)
                                            } else {
                                                state.selectedFontList.add(font)
                                            }
                                        },
                                        onLicenseClick = onFontLicenseClick,
                                        modifier = Modifier.fillMaxWidth().animateItem(),
                                    )
                                }
                            }
                            // The message is formatted with getSelectedItemFileSize(), and the
                            // action passes the selectedFontList object itself, not a copy, to
                            // onDeleteConfirm.
                            if (showDeleteDialog) {
                                showActionableAlertDialog(
                                    title = stringResource(R.string.font_download_management_delete),
                                    text = stringResource(
                                        R.string.font_download_management_delete_message,
                                        state.getSelectedItemFileSize(),
                                    ),
                                    onDismissRequest = { showDeleteDialog = false },
                                    actionButtonText = stringResource(R.string.font_download_management_delete_confirm),
                                    onActionClick = { onDeleteConfirm(state.selectedFontList) },
                                    buttonType = ButtonKind.DangerAction,
                                )
                            }
                            // Composed after the list so the loading dialog sits above it for as
                            // long as isDeleting stays true.
                            if (state.isDeleting) {
                                FullLoadingDialog()
                            }
                        }
                    }

                    is FontDownloadManagementUiState.Error -> {
                        // Retrying is left entirely to the caller through onReloadClick.
                        CommonErrorScreen(onReloadClick = onReloadClick)
                    }

                    is FontDownloadManagementUiState.Loading -> {
                        // Five blank white rounded rows in the same layout as the real list, so
                        // padding and spacing match when the fonts arrive.
                        DownloadedFontListLayout(
                            contentPadding = PaddingValues(0.dp),
                            modifier = Modifier.fillMaxSize(),
                        ) {
                            items(5) {
                                Box(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .height(ItemMinHeight)
                                        .background(Color.White, RoundedCornerShape(4.dp)),
                                )
                            }
                        }
                    }
                }
            }
        }
    }
    // Read during composition because the effect lambda is not composable but needs the context
    // for getString.
    val context = LocalContext.current
    // For each DeletionFailed effect a snackbar with the failure text is shown; showSnackbar
    // suspends until the snackbar is dismissed or times out.
    FlowCollectEffect(effectFlow) { effect ->
        when (effect) {
            FontDownloadManagementEffect.DeletionFailed -> {
                scaffoldState.snackbarHostState.showSnackbar(
                    context.getString(R.string.font_download_management_delete_failed),
                )
            }
        }
    }
}

/**
 * Wraps a LazyColumn that combines the caller's content padding with a fixed 16dp and puts 8dp
 * between items; callers add their rows through the LazyListScope lambda.
 */
@Composable
private fun DownloadedFontListLayout(
    contentPadding: PaddingValues,
    modifier: Modifier = Modifier,
    content: LazyListScope.() -> Unit,
) {
    LazyColumn(
        modifier = modifier,
        contentPadding = contentPadding + PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        content()
    }
}

/**
 * One font row: the preview image, with an optional license icon below it, sits on the left, and a
 * check icon is on the right. The whole row toggles selection through a ripple click, while the
 * license icon has its own click that calls onLicenseClick. The check icon is tinted with the
 * accent color only when isSelected is true.
 */
@Composable
private fun DownloadedFontItem(
    font: Font,
    isSelected: Boolean,
    onClick: () -> Unit,
    onLicenseClick: (Font) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The background and clip use the same 4dp shape so the ripple stays inside the rounded
    // corners, and the minimum height keeps short rows at ItemMinHeight.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(Color.White, RoundedCornerShape(4.dp))
            .clip(RoundedCornerShape(4.dp))
            .defaultMinSize(minHeight = ItemMinHeight)
            .rippleClickable(onClick = onClick)
            .padding(horizontal = 4.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A null or empty licenseUrl hides the license icon and drops the extra 4dp top padding,
        // leaving only the preview image in the column.
        val hasLicense = !font.licenseUrl.isNullOrEmpty()
        Column(
            modifier = Modifier
                .weight(1f)
                .then(if (hasLicense) Modifier.padding(top = 4.dp) else Modifier),
        ) {
            // The preview is fixed at 16dp high and scaled with Fit, aligned to the start, and the
            // font name serves as its content description.
            AsyncImage(
                model = font.previewUrl,
                contentDescription = font.name,
                modifier = Modifier.padding(horizontal = 4.dp).height(16.dp),
                alignment = Alignment.CenterStart,
                contentScale = ContentScale.Fit,
            )
            if (hasLicense) {
                // A tap on this icon is handled by its own clickable and calls onLicenseClick with
                // this font, not the row's selection toggle.
                Image(
                    painter = painterResource(R.drawable.ic_font_license),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(4.dp)
                        .size(16.dp)
                        .clickable { onLicenseClick(font) },
                )
            }
        }
        // With no color filter when unselected, the drawable keeps its own colors; selection is
        // shown only by the accent tint.
        Image(
            painter = painterResource(R.drawable.ic_font_check),
            contentDescription = null,
            modifier = Modifier.padding(4.dp).size(24.dp),
            colorFilter = if (isSelected) ColorFilter.tint(PaletteColors.accentColor) else null,
        )
    }
}
