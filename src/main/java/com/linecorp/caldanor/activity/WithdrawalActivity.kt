/*
 * Hosts a Compose withdrawal screen whose confirm action calls the view model's withdraw and whose
 * cancel action closes the activity. The collected UI state drives the side effects: LOADING
 * overlays a full loading dialog, ERROR shows a toast, and SUCCESS starts the navigator's share
 * intent and then finishes. A view event is logged on each onStart.
 */
package com.linecorp.caldanor.activity

import analytics.AnalyticsTracker
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.linecorp.caldanor.model.WithdrawalConfirmationUiState
import app.extension.applySystemBarStyle
import app.extension.showFormattedToast
import app.screen.UnsubscribeScreen
import app.ui.component.FullLoadingDialog
import javax.inject.Inject
import app.caldanor.routing.RouteNavigator
import caldanor.compose.ui.WithdrawalScreen
import app.camera.recorder.WithdrawalViewModel

class WithdrawalActivity : WithdrawalHiltActivity() {

    private val viewModel: WithdrawalViewModel by viewModels()

    @Inject
    lateinit var trackingUtil: AnalyticsTracker

    @Inject
    lateinit var navigator: RouteNavigator

    private fun onWithdrawalConfirm() {
        viewModel.withdraw()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        applySystemBarStyle(isLightTheme = true)
        super.onCreate(savedInstanceState)
        setContent {
            // State starts at INITIAL until the flow emits, and collection pauses while the
            // lifecycle is below STARTED.
            val state by viewModel.uiState.collectAsStateWithLifecycle(WithdrawalConfirmationUiState.INITIAL)

            WithdrawalScreen(
                confirmationTextResIdList = WithdrawalViewModel.ALLOWED_TYPES,
                onWithdrawalConfirm = ::onWithdrawalConfirm,
                onCancelClick = ::onCancelButtonClicked,
                logEvent = trackingUtil::logEvent,
                modifier = Modifier.fillMaxSize()
            )

            // Each LaunchedEffect is keyed on the state value, so the toast or navigation runs
            // once per distinct state rather than on every recomposition.
            when (val it = state) {
                is WithdrawalConfirmationUiState.ERROR -> LaunchedEffect(it) {
                    showFormattedToast()
                }

                WithdrawalConfirmationUiState.INITIAL -> Unit
                WithdrawalConfirmationUiState.LOADING -> FullLoadingDialog()
                WithdrawalConfirmationUiState.SUCCESS -> LaunchedEffect(it) {
                    // finish() follows startActivity, so this screen closes once the share screen
                    // is launched.
                    startActivity(navigator.shareIntentFactory.createShareIntent())
                    finish()
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        trackingUtil.logEvent(UnsubscribeScreen.viewEvent())
    }

    private fun onCancelButtonClicked() = finish()
}
