/*
 * Ties background work to a lifecycle owner's states. On each start it informs the tracking
 * logger, runs the late initializers with the application and launches a maintenance check; on
 * stop it informs the tracking logger again. From onCreate, a coroutine runs each time the owner
 * reaches RESUMED: it waits for a login if needed, then refreshes login state, syncs the account,
 * and refreshes the campaign list and deco sticker cache on the IO dispatcher. The loginJob field
 * is shared between doAfterLogin and its subscription callback, so the callback can cancel its own
 * subscription.
 */
package com.linecorp.caldanor.general

import account.AccountManager
import android.app.Application
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.linecorp.caldanor.model.Campaign
import db.GeneralDataManager
import event.AppEvent
import event.AppEventBus
import initializer.LateAppInitializerSet
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx3.await
import kotlinx.coroutines.withContext
import logging.AppLog
import reporting.ErrorReporter
import reporting.ErrorTag
import sticker.DecoStickerRepository
import tracking.UtsTrackingLogger
import util.LanUtil

class AppLifecycleObserver(
    private val ioDispatcher: CoroutineDispatcher,
    private val appEventBus: AppEventBus,
    private val application: Application,
    private val lateAppInitializerSet: LateAppInitializerSet,
    private val generalDataManager: GeneralDataManager,
    private val accountManager: AccountManager,
    private val decoStickerRepository: DecoStickerRepository,
    private val utsTrackingLogger: UtsTrackingLogger,
    private val lanUtil: LanUtil,
) : DefaultLifecycleObserver {
    /**
     * Holds the pending login-event subscription. Each call to doAfterLogin that has to wait
     * overwrites it.
     */
    private var loginJob: Job? = null

    private fun checkMaintenanceOrForceUpdate(owner: LifecycleOwner) {
        // Launched in the owner's scope, so the check is cancelled if the owner is destroyed. A
        // new check is launched on every onStart.
        owner.lifecycleScope.launch {
            lanUtil.checkMaintenance()
        }
    }

    /**
     * Declared on CoroutineScope so the subscription lives in the caller's scope. Inside
     * repeatOnLifecycle, that scope is cancelled when the owner leaves RESUMED, which also drops a
     * still-pending wait for login.
     */
    private suspend fun CoroutineScope.doAfterLogin(block: suspend () -> Unit) {
        if (accountManager.isLoggedIn()) {
            AppLog.d("User already logged in")
            block()
        } else {
            AppLog.d("Wait for user login")
            // Runs the block once on the next login event, then stops listening.
            loginJob = appEventBus.subscribe(this, setOf(AppEvent.LoginEvent::class)) {
                AppLog.d("Detected user login")
                block()
                loginJob?.cancel()
            }
        }
    }

    /**
     * Failures come back as a Result instead of being thrown, so one failed fetch does not stop
     * the steps after it; only successes are logged. The caller ignores the returned list.
     */
    private suspend fun updateCampaignList(): Result<List<Campaign>> {
        return withContext(ioDispatcher) {
            try {
                Result.success(generalDataManager.fetchCampaignList().await())
            } catch (e: CancellationException) {
                // Cancellation must propagate to the coroutine.
                throw e
            } catch (e: Exception) {
                Result.failure(e)
            }.onSuccess { campaignList ->
                AppLog.d("Updated campaign list ($campaignList)")
            }
        }
    }

    /**
     * Same pattern as updateCampaignList, except failures are sent to ErrorReporter before being
     * returned. Successes are only logged.
     */
    private suspend fun updateDecoStickerCache(): Result<Unit> {
        return withContext(ioDispatcher) {
            try {
                decoStickerRepository.refreshCache()
                AppLog.d("Updated deco sticker cache data.")
                Result.success(Unit)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Result.failure(e)
            }.onFailure { throwable ->
                ErrorReporter.report(throwable, ErrorTag.APP_LIFECYCLE_OBSERVER, "Failed to update deco sticker list cache data.")
            }
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        AppLog.i("App created.")

        owner.lifecycleScope.launch {
            // Runs the block each time the owner reaches RESUMED and cancels it when the owner
            // drops below RESUMED. For example, pausing and resuming twice runs the sync work
            // twice.
            owner.lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                try {
                    AppLog.d("Repeat on app resumed.")
                    doAfterLogin {
                        // Login state is refreshed only once the account manager is ready, and
                        // this happens before the account sync.
                        accountManager.awaitReady {
                            accountManager.refreshLoginState()
                        }
                        accountManager.syncAccount()
                        updateCampaignList()
                        updateDecoStickerCache()
                    }
                } catch (e: CancellationException) {
                    // Rethrown so that cancellation on leaving RESUMED ends the block quietly
                    // instead of being logged as a failure.
                    throw e
                } catch (e: Exception) {
                    AppLog.e(e, "Failed to do some works after app resumed.")
                }
            }
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        AppLog.i("App destroyed.")
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        AppLog.i("App paused.")
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        AppLog.i("App resumed.")
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        AppLog.i("App started.")
        utsTrackingLogger.onAppStart()
        // Called on every start, not just the first one.
        lateAppInitializerSet.initialize(application)
        checkMaintenanceOrForceUpdate(owner)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        AppLog.i("App stopped.")
        utsTrackingLogger.onAppStop()
    }
}
