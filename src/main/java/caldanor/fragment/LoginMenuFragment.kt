/*
 * The fragment injects itself on first attach, then shows a Compose screen that switches between
 * the log-in menu and the terms agreement. Two saveable flags choose the screen and decide whether
 * agreeing goes on to the log-in. The stored agreement in AppPreferences decides whether the
 * log-in button asks for agreement first. The log-in runs as an activity for result; only
 * RESULT_OK moves on, and that also finishes the host activity.
 */
package caldanor.fragment

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.compose.BackHandler
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import analytics.AnalyticsTracker
import app.caldanor.routing.RouteNavigator
import app.imageutil.LanGateway
import app.imageutil.getOptionsBundle
import app.prefs.AppPreferences
import app.screen.SplashScreen.SplashScreenPage.SplashScreenEvents
import caldanor.compose.ui.LoginScreen
import caldanor.compose.ui.ServiceAgreementScreen
import com.linecorp.caldanor.viewmodel.LoginViewModel
import dagger.hilt.android.AndroidEntryPoint
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.internal.GeneratedComponentManager
import fragment.LoginMenuFragmentInjector
import javax.inject.Inject

/**
 * The log-in menu shown by SplashActivity when no user is logged in (or the session ended). The
 * log-in button opens the log-in screen once the terms of use are agreed to; the terms link shows
 * them. After a successful log-in the app goes on where the splash screen would have gone.
 */
@AndroidEntryPoint
class LoginMenuFragment : Fragment(), GeneratedComponentManager<Any> {

    /**
     * These lateinit fields are filled by inject in onAttach; reading one before that throws.
     */
    @Inject
    lateinit var lanUtil: LanGateway

    @Inject
    lateinit var navigator: RouteNavigator

    @Inject
    lateinit var trackingUtil: AnalyticsTracker

    @Inject
    lateinit var userPreference: AppPreferences

    private val componentManager by lazy { FragmentComponentManager(this) }

    /**
     * Stays true for the life of the instance, so a later onAttach on the same instance skips
     * injection.
     */
    private var injected = false

    private val viewModel: LoginViewModel by viewModels()

    /**
     * Read from the arguments on each access; requireArguments throws if the fragment was created
     * without arguments, as newInstance always sets them.
     */
    private val isShownForRelogin: Boolean
        get() = requireArguments().getBoolean(ARG_IS_SHOWN_FOR_RELOGIN)

    /**
     * Registered in a property initializer, during construction, because launchers must be
     * registered before the fragment is created. Any result code other than RESULT_OK, such as a
     * cancelled log-in, leaves the menu showing.
     */
    private val loginLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            navigateAfterLogin()
        }
    }

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Injected once, before anything reads the fields.
        if (!injected) {
            injected = true
            (generatedComponent() as LoginMenuFragmentInjector).inject(this)
        }
    }

    /**
     * The Hilt factory wraps the default one, so the viewModels() delegate can build
     * LoginViewModel with its injected dependencies.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = DefaultViewModelFactories.getFragmentFactory(this, super.defaultViewModelProviderFactory)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = ComposeView(requireContext()).apply {
        // Disposes the composition when the view's lifecycle is destroyed, so it does not outlive
        // the fragment's view.
        setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        setContent {
            // The terms URL is collected from the view model only while the view's lifecycle is at
            // least started.
            val termsOfUseUrl by viewModel.termsOfUseUrl.collectAsStateWithLifecycle()
            // Saved with rememberSaveable, so the shown screen and its purpose survive
            // configuration changes and restored state.
            var isAgreementShown by rememberSaveable { mutableStateOf(false) }
            // Whether agreeing goes on to the log-in (true when the log-in button opened the terms).
            var isLoginAfterAgreement by rememberSaveable { mutableStateOf(false) }

            if (isAgreementShown) {
                // While the terms are shown, system back returns to the menu instead of leaving
                // the fragment.
                BackHandler { isAgreementShown = false }
                // OK stores the agreement before hiding the terms, and starts the log-in only when
                // the log-in button led here; Back and Cancel just hide the screen.
                ServiceAgreementScreen(
                    termOfUseUrl = termsOfUseUrl,
                    onBackButtonClick = { isAgreementShown = false },
                    onCancelButtonClick = { isAgreementShown = false },
                    onOKButtonClick = {
                        userPreference.isAgreedToTerms = true
                        isAgreementShown = false
                        if (isLoginAfterAgreement) {
                            startLogin()
                        }
                    },
                )
            } else {
                // For example, a first log-in tap with no stored agreement shows the terms with
                // isLoginAfterAgreement true. OK then stores the agreement and starts the log-in,
                // and later taps go straight to startLogin.
                LoginScreen(
                    isShownForRelogin = isShownForRelogin,
                    onLoginButtonClick = {
                        trackingUtil.logEvent(SplashScreenEvents.lineLoginEvent())
                        if (userPreference.isAgreedToTerms) {
                            startLogin()
                        } else {
                            // The flag is set before the screen is shown, so OK on the terms goes
                            // on to the log-in; the terms link sets it false.
                            isLoginAfterAgreement = true
                            isAgreementShown = true
                        }
                    },
                    onTermsOfUseClick = {
                        trackingUtil.logEvent(SplashScreenEvents.termsOfConditionEvent())
                        isLoginAfterAgreement = false
                        isAgreementShown = true
                    },
                )
            }
        }
    }

    private fun startLogin() {
        // Always asks for the non-web log-in; the result comes back to loginLauncher.
        loginLauncher.launch(navigator.loginIntentFactory.createLoginIntent(isWebLogin = false))
    }

    /**
     * Continues a route the splash screen was started with, otherwise opens the main screen.
     */
    private fun navigateAfterLogin() {
        // requireActivity throws if the fragment is no longer attached when the result arrives.
        val activity = requireActivity()
        // redirectIfRouted receives the activity's own intent and an empty lambda. Only when it
        // returns false does the tab screen open, with the activity's options bundle.
        if (!navigator.redirectIfRouted(activity, activity.intent) {}) {
            startActivity(navigator.tabIntentFactory.newIntent(), activity.getOptionsBundle())
        }
        // The activity finishes in both cases, so back does not return to the log-in menu.
        activity.finish()
    }

    companion object {
        private const val ARG_IS_SHOWN_FOR_RELOGIN = "isShownForRelogin"

        /**
         * The relogin flag goes into the arguments bundle, so it survives the system recreating
         * the fragment.
         */
        fun newInstance(isShownForRelogin: Boolean): LoginMenuFragment = LoginMenuFragment().apply {
            arguments = Bundle().apply { putBoolean(ARG_IS_SHOWN_FOR_RELOGIN, isShownForRelogin) }
        }
    }
}
