/*
 * Renders the seller information screen from a view-model UiState, sending user intents back
 * through dispatch, save requests through onSaveSeller, navigation through actionHandler and
 * analytics through logEvent. The only local state is whether the discard-confirmation dialog is
 * open; everything else is read from uiState on each recomposition. One onBack lambda, chosen from
 * the state, is shared by the system back handler and the app-bar navigation button, so both react
 * the same way. The body switches between loading, error-with-reload and content, while the
 * top-bar right button switches between Edit and Save.
 */
package myinfo.compose

import analytics2.AnalyticsEvent
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.padding
import androidx.compose.material.AppBarDefaults
import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldDefaults
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import app.screen.UserInfoScreen
import app.settings.navigation.ReceiveOaInfoFormActions
import app.theme.ButtonColors
import app.ui.component.LcsAppBarIconButton
import app.ui.component.LcsAppBar
import com.linecorp.caldanor.model.ReceiveOfficialAccountInfoOption
import com.linecorp.caldanor.model.Seller
import com.linecorp.caldanor.model.viewmodel.MyInformationViewModel
import resources.R
import screens.CommonErrorScreen
import screens.CommonLoadingScreen

@Composable
fun MyInformationScreen(
    uiState: MyInformationViewModel.UiState,
    dispatch: (MyInformationViewModel.Event) -> Unit,
    onSaveSeller: (Seller, ReceiveOfficialAccountInfoOption?) -> Unit,
    actionHandler: ReceiveOaInfoFormActions,
    logEvent: (AnalyticsEvent) -> Unit,
    modifier: Modifier = Modifier,
) {
    // remember keeps the flag across recompositions; only the dialog's onDismiss sets it back to
    // false.
    var isDiscardDialogShown by remember { mutableStateOf(false) }

    // Back asks before discarding edits, otherwise leaves edit mode or closes the screen.
    val onBack: () -> Unit = when {
        // The order of cases matters: with hasEdited and isEditMode both true, back opens the
        // dialog instead of dispatching ToggleEditMode(false).
        uiState.hasEdited -> {
            { isDiscardDialogShown = true }
        }
        // Edit mode is left only when a seller is loaded; with no seller, back falls through to
        // actionHandler.onBack().
        uiState.isEditMode && uiState.sellerInfo.seller != null -> {
            { dispatch(MyInformationViewModel.Event.ToggleEditMode(false)) }
        }
        else -> {
            { actionHandler.onBack() }
        }
    }

    // onBack is rebuilt on every recomposition, so the handler always follows the current uiState.
    BackHandler { onBack() }

    Scaffold(
        contentWindowInsets = ScaffoldDefaults.contentWindowInsets,
        modifier = modifier,
        topBar = {
            LcsAppBar(
                backgroundColor = Color.White,
                navigationIcon = {
                    if (!uiState.isEditMode || uiState.sellerInfo.seller == null) {
                        // Shown outside edit mode or when no seller exists; the back analytics
                        // event is logged after onBack runs, even when onBack only opens the
                        // dialog, whereas the Cancel button below logs nothing.
                        LcsAppBarIconButton(
                            R.drawable.ic_close,
                            onClick = {
                                onBack()
                                logEvent.invoke(UserInfoScreen.UserInfoDetailScreen.UserInfoDetailActions.backAction())
                            },
                        )
                    } else {
                        TextButton(
                            onClick = {
                                onBack.invoke()
                            },
                            colors = ButtonColors.toolbarGreenTextButtonColors(),
                        ) {
                            Text(
                                text = stringResource(R.string.userinfo_general_cancel_button),
                            )
                        }
                    }
                },
                title = {
                    Text(text = stringResource(R.string.userinfo_general_title))
                },
                actions = {
                    if (!uiState.isInitializing && uiState.sellerInfo.seller != null) {
                        // Appears under the same condition as MyInformationContent, so Edit or
                        // Save is never offered on the loading or error screens.
                        MyInformationTopBarRightContent(
                            seller = uiState.sellerInfo.seller,
                            isEditMode = uiState.isEditMode,
                            isAllInputValid = uiState.isAllInputValid,
                            onEdit = {
                                dispatch(MyInformationViewModel.Event.ToggleEditMode(true))
                            },
                            onSave = {
                                val editingSeller = uiState.editingSeller
                                if (editingSeller != null) {
                                    // Save does nothing when editingSeller is null; the
                                    // receive-info option may be null and is passed on as it is.
                                    onSaveSeller(editingSeller, uiState.editingReceiveOfficialAccountInfo)
                                }
                            },
                        )
                    }
                },
                windowInsets = AppBarDefaults.topAppBarWindowInsets,
            )
        },
        backgroundColor = colorResource(R.color.background),
    ) { paddings ->
        when {
            // Loading is checked before the null-seller case, so a missing seller during
            // initialization shows the spinner rather than the error.
            uiState.isInitializing -> {
                CommonLoadingScreen()
            }
            uiState.sellerInfo.seller == null -> {
                // Reached once loading has finished with no seller; reload asks the view model to
                // fetch again through LoadUserInfo.
                CommonErrorScreen(
                    onReloadClick = {
                        dispatch(MyInformationViewModel.Event.LoadUserInfo)
                    },
                )
            }
            else -> {
                // The Scaffold paddings are passed both as contentPadding and as a padding
                // modifier.
                MyInformationContent(
                    uiState = uiState,
                    actionHandler = actionHandler,
                    contentPadding = paddings,
                    modifier = Modifier.padding(paddings),
                )
            }
        }
    }

    if (isDiscardDialogShown) {
        // Composed after the Scaffold so it draws over it; onCancel only logs the save analytics
        // event and changes no state here.
        ConfirmDiscardEditDialog(
            onDismiss = {
                isDiscardDialogShown = false
            },
            onConfirm = {
                if (uiState.sellerInfo.seller != null) {
                    // With a seller, confirming dispatches DiscardEdit; with no seller it closes
                    // the screen instead.
                    dispatch(MyInformationViewModel.Event.DiscardEdit)
                } else {
                    actionHandler.onBack()
                }
            },
            onCancel = {
                logEvent.invoke(UserInfoScreen.UserInfoDetailScreen.UserInfoDetailActions.saveAction())
            },
        )
    }
}

@Composable
private fun MyInformationTopBarRightContent(
    seller: Seller,
    isEditMode: Boolean,
    isAllInputValid: Boolean,
    onEdit: () -> Unit,
    onSave: () -> Unit,
) {
    // One button serves both modes: in edit mode it saves and is enabled only while
    // isAllInputValid, otherwise it starts editing and is enabled by seller.canBeEditedFromApp,
    // e.g. isEditMode false with canBeEditedFromApp false shows a disabled Edit.
    TextButton(
        onClick = if (isEditMode) { onSave } else { onEdit },
        enabled = if (isEditMode) isAllInputValid else seller.canBeEditedFromApp,
        colors = ButtonColors.toolbarGreenTextButtonColors(),
    ) {
        Text(
            text = stringResource(
                id = if (isEditMode) {
                    R.string.userinfo_general_saveinfo_button
                } else {
                    R.string.userinfo_general_editinfo_button
                }
            ),
        )
    }
}
