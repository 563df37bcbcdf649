/*
 * Reacts to a lifecycle owner's transitions, logging each one and doing app-level work around
 * them. onStart and onStop tell the tracker about foreground and background. onStart also runs the
 * late initializers and launches the force-update check. Each time the owner reaches RESUMED, a
 * block refreshes the seller country cache, the mid, the campaigns and the deco stickers. That
 * block runs at once if the account is logged in, or else after the next StickerEvent.Reset
 * arrives on the event bus.
 */
package app.lifecycle

import android.app.Application
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.eventbus.AppEventBus
import app.eventbus.StickerEvent
import app.imageutil.LanGateway
import app.startup.InitializerRunner
import app.text.source.AccountManager
import analytics2.UtsTracker
import app.caldanor.repository.DecoStickerRepository
import com.linecorp.caldanor.model.Campaign
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx3.await
import kotlinx.coroutines.withContext
import logging.CompositeLogger
import logging.LogTag
import logging.Logger2

class AppLifecycleObserver(
    private val ioDispatcher: CoroutineDispatcher,
    private val appEventBus: AppEventBus,
    private val application: Application,
    private val lateAppInitializerSet: InitializerRunner,
    private val generalDataManager: GeneralDataManager,
    private val accountManager: AccountManager,
    private val decoStickerRepository: DecoStickerRepository,
    private val utsTrackingLogger: UtsTracker,
    private val lanUtil: LanGateway,
) : DefaultLifecycleObserver {

    /**
     * Holds the bus subscription while waiting for login, so the subscription's own handler can
     * cancel it after the first matching event.
     */
    private var loginWaitJob: Job? = null

    private fun checkMaintenanceOrForceUpdate(lifecycleOwner: LifecycleOwner) {
        // Runs in the owner's lifecycleScope, so the check is tied to the owner's lifetime and
        // does not block onStart.
        lifecycleOwner.lifecycleScope.launch {
            lanUtil.checkForceUpdate()
        }
    }

    private suspend fun doAfterLogin(scope: CoroutineScope, block: suspend () -> Unit) {
        if (accountManager.isLoggedIn()) {
            Logger2.debug("User already logged in")
            block()
        } else {
            Logger2.debug("Wait for user login")
            // Runs the block once the login event arrives, then stops listening.
            loginWaitJob = appEventBus.subscribe(scope, listOf(StickerEvent.Reset::class)) {
                Logger2.debug("Detected user login")
                block()
                loginWaitJob?.cancel()
            }
        }
    }

    private suspend fun updateCampaignList(): Result<List<Campaign>> {
        return withContext(ioDispatcher) {
            val result: Result<List<Campaign>> = try {
                Result.success(generalDataManager.getCampaigns().await())
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Result.failure(e)
            }
            // Only success is logged here, and the Result is returned as is. A failure is not
            // logged by this method.
            result.onSuccess { campaigns ->
                Logger2.debug("Updated campaign list ($campaigns)")
            }
        }
    }

    private suspend fun updateDecoStickerCache(): Result<Unit> {
        return withContext(ioDispatcher) {
            val result: Result<Unit> = try {
                decoStickerRepository.syncDecoStickers()
                Logger2.debug("Updated deco sticker cache data.")
                Result.success(Unit)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Result.failure(e)
            }
            // Only failure is logged here. Success was already logged inside the try block.
            result.onFailure {
                CompositeLogger.error(it, LogTag.APP_LIFECYCLE_OBSERVER, "Failed to update deco sticker list cache data.")
            }
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        Logger2.info("App created.")
        owner.lifecycleScope.launch {
            // The block starts each time the owner reaches RESUMED and is cancelled when the owner
            // drops below it. For example, resume, pause, resume runs the refresh twice.
            owner.lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                try {
                    Logger2.debug("Repeat on app resumed.")
                    doAfterLogin(this) {
                        // deleteApiResponseCache is passed as a lambda. When it runs is decided
                        // inside updateRegisteredSellerCountryCache.
                        accountManager.updateRegisteredSellerCountryCache {
                            accountManager.deleteApiResponseCache()
                        }
                        accountManager.updateMidToTsSdk()
                        // Both update calls return a Result instead of throwing for ordinary
                        // exceptions, so a failed campaign fetch does not stop the sticker sync.
                        updateCampaignList()
                        updateDecoStickerCache()
                    }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    Logger2.error(e, "Failed to do some works after app resumed.")
                }
            }
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        Logger2.info("App destroyed.")
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        Logger2.info("App paused.")
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        Logger2.info("App resumed.")
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        Logger2.info("App started.")
        utsTrackingLogger.onForeground()
        // runAll is called on every onStart, not only the first one.
        lateAppInitializerSet.runAll(application)
        checkMaintenanceOrForceUpdate(owner)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        Logger2.info("App stopped.")
        // Paired with onForeground in onStart.
        utsTrackingLogger.onBackground()
    }
}
