/*
 * Hosts a Compose screen that loads a board terms web page, picked by a string resource id passed
 * in the fragment arguments. newInstance stores that resource id and a toolbar title id.
 * onCreateView reads both, builds the URL through ApiHelper and hands it, with back and
 * page-finished callbacks, to LanInfoScreen. When a contact page finishes loading, onPageFinished
 * runs csFormUtil.embedAppInfo on the fragment's own coroutine scope, and onDestroy cancels that
 * scope's job.
 */
package caldanor.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import app.imageutil.CsFormUtil
import app.lifecycle.SchedulerProvider
import javax.inject.Inject
import jp.quatenex.common.android.notice.api.ApiHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import app.sticker.screen.LanInfoScreen

class LanInfoFragment : BaseWebFragment(), CoroutineScope {

    @Inject
    lateinit var csFormUtil: CsFormUtil

    /**
     * A SupervisorJob, so one failed launch does not cancel the others; cancelling it in onDestroy
     * also stops any embedding still running.
     */
    private val coroutineScope = SupervisorJob()
    override val coroutineContext: CoroutineContext =
        SchedulerProvider.defaultThread() + coroutineScope

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // With no arguments the fragment returns a null view; a missing key makes getInt return 0.
        return arguments?.let {
            val lanId = it.getInt(KEY_LAN_ID)
            val titleResId = it.getInt(KEY_TOOLBAR_TITLE_RES)
            // lanId is a string resource id, and the URL is built from its resolved text, not from
            // the number.
            val webTermsUrl = ApiHelper.getBoardWebTermsUrl(getString(lanId))
            ComposeView(context = requireContext()).apply {
                setViewCompositionStrategy(
                    ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
                )
                setContent {
                    // The back tap goes through the activity's dispatcher, so any registered back
                    // callbacks still run before the fragment is popped.
                    LanInfoScreen(
                        webTermsUrl = webTermsUrl!!,
                        titleResId = titleResId,
                        onBackClicked = { activity?.onBackPressedDispatcher?.onBackPressed() },
                        onPageFinished = ::onPageFinished
                    )
                }
            }
        }
    }

    override fun onDestroy() {
        coroutineScope.cancel()
        super.onDestroy()
    }

    fun onPageFinished(webView: WebView, url: String) {
        if (csFormUtil.isContactUrl(url)) {
            // Runs in coroutineContext, which is SchedulerProvider.defaultThread() combined with
            // the job cancelled in onDestroy.
            this.launch {
                csFormUtil.embedAppInfo(webView)
            }
        }
    }

    companion object {

        private const val KEY_LAN_ID = "lanId"
        private const val KEY_TOOLBAR_TITLE_RES = "toolbarTitleResId"

        fun newInstance(lanId: Int, titleResId: Int): LanInfoFragment {
            return LanInfoFragment().apply {
                arguments = Bundle().apply {
                    putInt(KEY_LAN_ID, lanId)
                    putInt(KEY_TOOLBAR_TITLE_RES, titleResId)
                }
            }
        }
    }
}
