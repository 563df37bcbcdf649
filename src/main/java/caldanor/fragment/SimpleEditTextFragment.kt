/*
 * Hosts a Compose screen with a single text input and passes every edit and submit to a view model
 * for validation, logging view and click events along the way. The view model is built from the
 * injected factory and getResultFlow() the first time it is read, so injection must finish before
 * composition starts. The screen reads the view model's violation list and turns it into display
 * strings. Effects from effectFlow either report an error or hand the content back with
 * resultCode. After returning a result, the fragment optionally pops itself off the stack.
 */
package caldanor.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.stringResource
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import analytics.AnalyticsTracker
import app.extension.handleError
import com.linecorp.caldanor.compose.ui.screen.SimpleEditTextScreen
import app.sticker.validation.ViolationType
import com.linecorp.caldanor.model.InputConfig
import com.linecorp.caldanor.model.viewmodel.InputValidationViewModel
import androidx.compose.runtime.collectAsState
import effect.FlowCollectEffect
import fragment.HiltSimpleEditTextFragment
import javax.inject.Inject
import kotlinx.collections.immutable.toImmutableList

/**
 * Fragment that shows a single text input with validation.
 */
class SimpleEditTextFragment : HiltSimpleEditTextFragment() {

    @Inject
    lateinit var trackingUtil: AnalyticsTracker

    @Inject
    lateinit var inputValidationViewModelFactory: InputValidationViewModel.InputValidationViewModelFactory

    /**
     * The view model is created on first access, and composeContent is the first code that reads
     * it.
     */
    private val viewModel: InputValidationViewModel by viewModels { createViewModelFactory() }

    private fun createViewModelFactory(): ViewModelProvider.Factory {
        return InputValidationViewModel.provideFactory(inputValidationViewModelFactory, getResultFlow())
    }

    /**
     * Logs the view event of this screen.
     */
    private fun trackViewEvent() {
        // When editTextLogInfo is null, nothing is logged.
        editTextLogInfo?.toUTSViewEvent()?.let {
            trackingUtil.logEvent(it)
        }
    }

    @Composable
    private fun ComposeView.composeContent() {
        // Collect state
        val violationListState = viewModel.validationViolationListStateFlow.collectAsState()
        // Reduce and transform object
        val title = toolbarTitle.resolve(context)
        val guidance = guidanceText
        val initialValue = initialText
        val hint = stringResource(hintResId)
        val inputConfig = InputConfig(title, guidance, initialValue, hint,
            checkFullWidth, inputType, maxCount)
        // This is null when the view model holds no list, and the screen then gets null rather
        // than an empty list. Each violation is turned into text using the current context.
        val validationMessages = violationListState.getViolationList()?.map { it.getText(context) }?.toImmutableList()
        SimpleEditTextScreen(
            inputConfig,
            ::onBackPressed,
            ::onSubmit,
            validationMessages,
            ::onValidate
        )

        // The CloseScreen branch returns the result before popping, so the receiver has the
        // content before this fragment leaves the stack.
        FlowCollectEffect(viewModel.effectFlow) { effect ->
            when (effect) {
                is InputValidationViewModel.Effect.HandleValidationFailure -> {
                    handleError(effect.error, requireContext())
                }
                is InputValidationViewModel.Effect.CloseScreen -> {
                    returnResult(effect.content, resultCode)
                    // When this is false, the fragment stays on the stack after returning its
                    // result.
                    if (isAutoPopStack) {
                        parentFragmentManager.popBackStack()
                    }
                }
            }
        }
    }

    /**
     * This reads the current state value, so the calling composable recomposes whenever the
     * violation list changes.
     */
    private fun State<List<ViolationType>?>.getViolationList() = value

    private fun onBackPressed() {
        activity?.onBackPressedDispatcher?.onBackPressed()
    }

    private fun onSubmit(content: String) {
        // The click is logged before validation runs, so a submit is recorded even when it later
        // fails.
        editTextLogInfo?.toUTSClickEvent("complete")?.let {
            trackingUtil.logEvent(it)
        }
        viewModel.submitContent(content)
    }

    private fun onValidate(content: String) {
        viewModel.validate(content)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The view returned by super is discarded, and the Compose view below is used instead.
        super.onCreateView(inflater, container, savedInstanceState)
        return ComposeView(requireContext()).apply {
            // This ties disposal of the composition to the fragment's view lifecycle, so it is
            // released when the view is destroyed.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent { composeContent() }
        }
    }

    override fun onStart() {
        super.onStart()
        // Together with onHiddenChanged, this logs one view event each time the screen becomes
        // visible. A fragment that starts hidden is logged only when it is shown.
        if (!isHidden) {
            trackViewEvent()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            trackViewEvent()
        }
    }
}
