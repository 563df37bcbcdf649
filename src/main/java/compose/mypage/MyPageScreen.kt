/*
 * Renders the my-page screen from a UI state, choosing between an error view, a loading view and a
 * main view. The main view shows either empty content or a paged list of sticker packages. A
 * feature flag picks the new or old design for the error and empty views. User actions and
 * one-shot effects from the flow are forwarded to the action handler. The submitted flag only adds
 * extra handler notifications and top spacing; one effect toggles local state that shows an
 * email-not-verified dialog.
 */
package compose.mypage

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource

import com.linecorp.caldanor.model.MyPageActionHandler
import com.linecorp.caldanor.model.MyPageUiState
import com.linecorp.caldanor.model.toMyPageEmptyViewUiState
import com.linecorp.caldanor.model.viewmodel.MyPageViewModel

import caldanor.R
import caldanor.compose.ui.MainPageMyStickersNoInternetAccess
import caldanor.compose.ui.MyStickerEmptySubmittedContent

import app.buttons.showInfoPromptAlertDialog
import app.camera.FeatureFlags
import app.extension.handleError
import app.ui.component.FullLoadingDialog
import screens.CommonErrorScreen
import screens.CommonLoadingScreen

import kotlinx.coroutines.flow.Flow

import effect.FlowCollectEffect

@Composable
fun MyPageScreen(
    state: MyPageUiState,
    actionHandler: MyPageActionHandler,
    effectFlow: Flow<MyPageViewModel.Effect>,
    contentPaddings: PaddingValues,
    modifier: Modifier = Modifier,
    submitted: Boolean = false,
) {
    val context = LocalContext.current
    // Plain remember, not rememberSaveable, so the flag survives recomposition but not a
    // configuration change; only ShowEmailNotVerifiedDialog sets it and only confirming clears it.
    var showDialog by remember { mutableStateOf(false) }

    when (state) {
        MyPageUiState.Error -> {
            if (FeatureFlags.isNewMyPageDesignEnabled) {
                // The new design's retry notifies the handler of an empty refresh before reloading
                // base data, while the old design only reloads.
                MainPageMyStickersNoInternetAccess({
                    actionHandler.onSubmittedEmptyRefresh()
                    actionHandler.reloadBaseData()
                }, modifier)
            } else
                CommonErrorScreen(onReloadClick = { actionHandler.reloadBaseData() })
        }

        MyPageUiState.Loading -> CommonLoadingScreen()
        is MyPageUiState.Main -> {
            // Emptiness is checked before isRefreshing, so an empty list that is refreshing still
            // shows the empty view rather than the list.
            if (state.stickerPackagePagingState.isEmpty) {
                if (FeatureFlags.isNewMyPageDesignEnabled) {

                    // The new empty design fills the whole space and ignores both the caller's
                    // modifier and contentPaddings, unlike the old branch below.
                    val emptyModifier = Modifier.fillMaxSize()
                    val userStatus = state.userStatus

                    MyStickerEmptySubmittedContent(userStatus,
                        onButtonClick = { actionHandler.handleEmptyScreenAction(state.userStatus) },
                        modifier = emptyModifier)
                }
                else {

                    val emptyModifier = modifier.padding(contentPaddings)
                    val uiState = state.userStatus.toMyPageEmptyViewUiState()

                    MyPageEmptyContent(
                        uiState = uiState,
                        onActionButtonClick = { actionHandler.handleEmptyScreenAction(state.userStatus) },
                        modifier = emptyModifier
                    )
                }

            } else {
                val isRefreshing = state.isRefreshing
                val stickerPackages = state.stickerPackagePagingState
                // Callbacks are wrapped in remember keyed on submitted and actionHandler, so the
                // same lambda instances are passed on each recomposition until a key changes.
                MyPageMainContent(
                    isPullRefreshing = isRefreshing,
                    pagingState = stickerPackages,
                    onPullRefresh = remember(submitted, actionHandler) {
                        {
                            // When submitted is true the handler first records the
                            // pull-to-refresh, then the list refreshes; when it is false only the
                            // refresh runs.
                            if (submitted) {
                                actionHandler.onSubmittedPullToRefresh()
                            }
                            actionHandler.refreshPackageList()
                        }
                    },
                    onItemClick = remember(actionHandler) { actionHandler::onItemClick },
                    onItemDeleteSwipe = remember(submitted, actionHandler) {
                        { _: Long ->
                            if (submitted) {
                                // The swiped package id is ignored, and nothing happens when
                                // submitted is false; the deletion itself is driven by the confirm
                                // and cancel callbacks.
                                actionHandler.onSubmittedSwipeToDelete()
                            }
                        }
                    },
                    onItemDeleteConfirm = remember(actionHandler) { actionHandler::onItemDeletionConfirmed },
                    onItemDeleteCancel = remember(actionHandler) { actionHandler::onItemDeletionCanceled },
                    loadNextPage = remember(actionHandler) { actionHandler::loadNextPackagePage },
                    contentPadding = contentPaddings,
                    modifier = modifier,
                    showTopSpacing = submitted,
                    effectFlow = effectFlow
                )
            }

            // Drawn after both the empty and list branches, so the loading overlay covers
            // whichever one is showing while a deletion runs.
            if (state.isProcessingDeletion) {
                FullLoadingDialog()
            }
        }
    }

    // Effects are collected whatever the state branch, so they are handled during loading or error
    // as well; the same flow is also handed to MyPageMainContent.
    effect.FlowCollectEffect(effectFlow,

        block = { effect ->

            when (effect) {
                is MyPageViewModel.Effect.HandleErrorWithSpecificAction -> handleError(effect.throwable, context)

                is MyPageViewModel.Effect.ShowUserReviewDialog            -> actionHandler.showAppReviewDialog()

                MyPageViewModel.Effect.ShowEmailNotVerifiedDialog         -> { showDialog = true }

                is MyPageViewModel.Effect.HandleEmptyViewAction           -> actionHandler.handleEmptyScreenAction(effect.userStatus)

                is MyPageViewModel.Effect.ResetItemDismissState           -> Unit
            }
        }
    )

    // The dialog stays composed until its confirm callback resets showDialog to false.
    if (showDialog) {
        EmailNotVerifiedDialog(onConfirm = { showDialog = false })
    }
}

@Composable
private fun EmailNotVerifiedDialog(onConfirm: () -> Unit) {
    // The title and message are resolved from string resources each time this composes.
    showInfoPromptAlertDialog(
        onConfirm,
        stringResource(R.string.email_not_verified_dialog_title),
        stringResource(R.string.email_not_verified_dialog_message)
    )
}
