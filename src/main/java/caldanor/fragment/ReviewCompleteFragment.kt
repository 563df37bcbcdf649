/*
 * Shows the screen confirming that a review request is complete, and moves the user on when they
 * close it or press back. The revenue-share flag from the arguments sets how
 * AutoReleaseRequestReviewCompleteScreen renders. The close button and the system back press both
 * call openNextScreen. That method posts a StickerPackageRequested event carrying the animation
 * flag, then starts the default-tab intent.
 */
package caldanor.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import app.eventbus.AppEventBus
import app.eventbus.StickerEvent
import app.caldanor.routing.RouteNavigator
import javax.inject.Inject
import caldanor.compose.ui.AutoReleaseRequestReviewCompleteScreen

class ReviewCompleteFragment : BaseFragment() {

    @Inject
    lateinit var appEventBus: AppEventBus

    @Inject
    lateinit var navigator: RouteNavigator

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Registered before the view is returned, so back is intercepted for as long as this view
        // exists.
        registerBackCallback()

        // If the arguments or the key are missing, this defaults to false, and so does the
        // animation flag read in openNextScreen.
        val revenueShareUser = arguments?.getBoolean(KEY_REVENUE_SHARE) ?: false

        return ComposeView(requireContext()).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                AutoReleaseRequestReviewCompleteScreen(
                    isAutoRelease = revenueShareUser,
                    onCloseClick = { openNextScreen() }
                )
            }
        }
    }

    private fun openNextScreen() {
        val isAnimationStickerPackage = arguments?.getBoolean(KEY_IS_ANIMATION_PACKAGE) ?: false
        // The event is sent before startActivity is called.
        appEventBus.send(StickerEvent.StickerPackageRequested(isAnimationStickerPackage))
        startActivity(
            navigator.tabIntentFactory
                .newIntentRedirectToDefaultTab()
        )
    }

    private fun registerBackCallback() {
        // Enabled from creation (true), so system back never simply pops this fragment and always
        // leads to openNextScreen.
        val backCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                openNextScreen()
            }
        }
        // Bound to viewLifecycleOwner, the callback is removed when the view is destroyed, and a
        // recreated view registers a fresh one; with no activity, nothing is added.
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, backCallback)
    }

    companion object {

        private const val KEY_REVENUE_SHARE = "key_revenue_share"
        private const val KEY_IS_ANIMATION_PACKAGE = "key_is_animated_package"

        fun newInstance(
            hasRevenueShare: Boolean,
            isAnimatedPackage: Boolean
        ): ReviewCompleteFragment =
            ReviewCompleteFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(KEY_REVENUE_SHARE, hasRevenueShare)
                    putBoolean(KEY_IS_ANIMATION_PACKAGE, isAnimatedPackage)
                }
            }
    }
}
