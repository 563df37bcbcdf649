/*
 * Renders the settings screen from a view-model UI state: a loading indicator while the state is
 * Loading, or a scrollable column of setting rows when it is Main, with every row click forwarded
 * to a SettingActions handler. The screen keeps one piece of its own state, a flag that shows the
 * logout confirmation dialog. Logging out takes two steps: the row click calls onLogoutClick and
 * raises the flag, and the dialog's confirm button then calls confirmLogout. A state that is
 * neither Loading nor Main draws the app bar over empty content.
 */
package app.sticker.screen

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.AppBarDefaults
import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.sticker.R
import app.sticker.R.string as S
import app.settings.navigation.SettingActions
import app.sticker.component.BasicSettingItem
import app.ui.component.LcsAppBar
import app.ui.component.LcsAppBarBackButton
import app.sticker.component.NavigationSettingItem
import app.buttons.ButtonKind
import app.buttons.showActionableAlertDialog
import screens.CommonLoadingScreen
import app.theme.PaletteColors
import com.linecorp.caldanor.model.viewmodel.SettingViewModel

/**
 * The screen is driven only by its parameters, apart from the logout-dialog flag, so each new
 * UiState rebuilds the whole row list. showDebug defaults to false, which leaves out the debug
 * row.
 */
@Composable
internal fun SettingScreen(
    state: SettingViewModel.UiState,
    actionHandler: SettingActions,
    modifier: Modifier = Modifier,
    showDebug: Boolean = false
) {
    // The top bar's back button goes straight to navigateBack. innerPadding, which carries the bar
    // height and window insets, is passed into the content lambda.
    Scaffold(
        contentWindowInsets = ScaffoldDefaults.contentWindowInsets,
        modifier = modifier,
        backgroundColor = colorResource(R.color.setting_background),
        topBar = {
            LcsAppBar(
                backgroundColor = Color.White,
                navigationIcon = {
                    LcsAppBarBackButton(
                        onClick = actionHandler::navigateBack
                    )
                },
                elevation = 1.dp,
                windowInsets = AppBarDefaults.topAppBarWindowInsets
            )
        },
        content = { innerPadding ->
            if (state == SettingViewModel.UiState.Loading) {
                // Loading is matched with == as a single value, while Main is matched with is,
                // which smart-casts state so that itemUiState can be read below.
                CommonLoadingScreen()
            } else if (state is SettingViewModel.UiState.Main) {
                // consumeWindowInsets only marks innerPadding as used for descendants and does not
                // pad the column. The only part of that padding this column applies is its bottom,
                // through the trailing Spacer.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .consumeWindowInsets(innerPadding)
                ) {
                    // The author row appears only when showAuthorNameItem is true, and it shows
                    // the notice icon only when hasNoAuthorName is also true.
                    if (state.itemUiState.showAuthorNameItem) {
                        BasicSettingItem(
                            text = stringResource(S.CmnAuthorName),
                            modifier = Modifier.padding(top = 8.dp),
                            onClick = actionHandler::navigateToEditAuthor,
                            noticeIcon = if (state.itemUiState.hasNoAuthorName) {
                                painterResource(R.drawable.ic_notice)
                            } else {
                                null
                            },
                            tutorialNoticeVisible = true
                        )
                    }
                    // The same hasNoInformation flag does two jobs: it chooses the notice icon and
                    // it is passed into navigateToInformation, so the destination gets the value
                    // that was current when the row was tapped.
                    BasicSettingItem(
                        text = stringResource(S.InfoMenu),
                        onClick = { actionHandler.navigateToInformation(showNoInformationItemNotice = state.itemUiState.hasNoInformation) },
                        noticeIcon = if (state.itemUiState.hasNoInformation) {
                            painterResource(R.drawable.ic_notice)
                        } else {
                            null
                        },
                        tutorialNoticeVisible = true
                    )
                    // This is a small secondary-colour caption that starts the group of management
                    // rows below.
                    Text(
                        stringResource(S.CmnDetail),
                        color = PaletteColors.textSecondary,
                        fontSize = 11.sp,
                        modifier = Modifier.padding(start = 24.dp, top = 24.dp, bottom = 8.dp)
                    )
                    NavigationSettingItem(
                        text = stringResource(S.CmnObdeNexManage),
                        onClick = actionHandler::navigateToObdeNexDownloadManagement
                    )
                    // With no divider and 16dp of bottom padding, this row closes the management
                    // group.
                    NavigationSettingItem(
                        text = stringResource(S.CmnFontManage),
                        onClick = actionHandler::navigateToFontDownloadManagement,
                        modifier = Modifier.padding(bottom = 16.dp),
                        showDivider = false
                    )
                    BasicSettingItem(
                        text = stringResource(S.CopyRight),
                        onClick = actionHandler::navigateToAbout
                    )
                    BasicSettingItem(
                        text = stringResource(S.HelpTitle),
                        onClick = actionHandler::navigateToWebCreateTutorial
                    )
                    BasicSettingItem(
                        text = stringResource(S.CmnSendGuide),
                        onClick = actionHandler::navigateToWebSaleTutorial
                    )
                    // Having no divider here ends the guide rows before the Q&A row.
                    BasicSettingItem(
                        text = stringResource(S.CmnStickerReviewGuide),
                        onClick = actionHandler::navigateToWebReviewGuideLines,
                        showDivider = false
                    )
                    BasicSettingItem(
                        text = stringResource(S.MENUBAR_QA),
                        onClick = actionHandler::navigateToQAndA
                    )
                    // The flag starts as false and survives recomposition through remember but not
                    // a configuration change. Because it lives inside the Main branch, it is also
                    // reset whenever the state leaves Main and the branch drops out of
                    // composition.
                    var confirmLogoutShown by remember { mutableStateOf(false) }
                    // The handler is told about the click first, then the dialog flag is set, so
                    // the dialog opens whatever onLogoutClick does.
                    NavigationSettingItem(
                        text = stringResource(S.CmnLogout),
                        onClick = {
                            actionHandler.onLogoutClick()
                            confirmLogoutShown = true
                        },
                        modifier = Modifier.padding(top = 8.dp),
                        showDivider = false
                    )
                    // onDismiss is the only path here that clears the flag. Confirm forwards only
                    // to confirmLogout.
                    if (confirmLogoutShown) {
                        ConfirmLogoutDialog(
                            onDismiss = { confirmLogoutShown = false },
                            onConfirm = actionHandler::confirmLogout
                        )
                    }
                    // This row uses a literal label rather than a string resource, and takes its
                    // top gap from the shared section-margin dimension.
                    if (showDebug) {
                        NavigationSettingItem(
                            text = "DEBUG",
                            onClick = actionHandler::navigateToDebug,
                            modifier = Modifier.padding(top = dimensionResource(R.dimen.setting_section_margin)),
                            showDivider = false
                        )
                    }
                    // Keeps the last item clear of the bottom inset
                    Spacer(modifier = Modifier.fillMaxWidth().padding(bottom = innerPadding.calculateBottomPadding()))
                }
            }
        }
    )
}

/**
 * This is a thin wrapper that fills the shared alert dialog with the logout title, message and
 * button labels. Its action button is styled as DangerAction, and the dialog's dismiss request and
 * action click are passed straight through from the caller.
 */
@Composable
private fun ConfirmLogoutDialog(
    onDismiss: () -> Unit,
    onConfirm: () -> Unit
) {
    showActionableAlertDialog(
        onDismissRequest = onDismiss,
        onActionClick = onConfirm,
        title = stringResource(S.CmnTitleLogout),
        text = stringResource(S.CmnConfirmLogout),
        actionButtonText = stringResource(S.CmnLogout),
        dismissButtonText = stringResource(S.CmnCancel),
        buttonType = ButtonKind.DangerAction
    )
}
