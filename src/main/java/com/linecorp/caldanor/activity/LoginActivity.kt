package com.linecorp.caldanor.activity

import android.os.Bundle
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import app.eventbus.AppEventBus
import app.eventbus.StickerEvent
import app.imageutil.LanGateway
import app.lifecycle.GeneralDataManager
import app.text.source.AccountManager
import com.linecorp.linesdk.auth.LineLoginApi
import com.linecorp.linesdk.auth.LineLoginResult
import dagger.hilt.android.AndroidEntryPoint
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.launch
import logging.Logger2

/**
 * Logs the user in: runs the sign-in SDK's log-in, then has AccountManager exchange its token for
 * the app's own. Finishes with RESULT_OK once a user is logged in, RESULT_CANCELED otherwise.
 */
@AndroidEntryPoint
class LoginActivity : LoginHiltActivity() {

    @Inject
    lateinit var accountManager: AccountManager

    @Inject
    lateinit var appEventBus: AppEventBus

    @Inject
    lateinit var generalDataManager: GeneralDataManager

    @Inject
    lateinit var lanUtil: LanGateway

    private val lineLoginLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onLineLoginResult(LineLoginApi.getLoginResultFromIntent(result.data))
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Launched once; after a re-creation the pending result still arrives.
        if (savedInstanceState == null) {
            lineLoginLauncher.launch(LineLoginApi.getLoginIntent(this, getString(res.R.string.line_channel_id)))
        }
    }

    private fun onLineLoginResult(result: LineLoginResult) {
        lifecycleScope.launch {
            // false: the user cancelled; an exception: the log-in failed.
            val isLoggedIn = try {
                accountManager.creatorsMarketLogin(result)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Logger2.error(e, "Failed to log in.")
                Toast.makeText(this@LoginActivity, caldanor.login.R.string.login_failed_message, Toast.LENGTH_LONG).show()
                false
            }
            if (isLoggedIn) {
                // Observers waiting for a log-in (AppLifecycleObserver) start their work now.
                appEventBus.send(StickerEvent.Reset)
                setResult(RESULT_OK)
            } else {
                setResult(RESULT_CANCELED)
            }
            finish()
        }
    }
}
