/*
 * Builds app-level objects by passing its arguments straight to constructors or factories: an
 * event bus tied to a caller-supplied scope, a throttled action bus, sticker file stores, a bitmap
 * decoder, preferences and a general data manager. The campaign frame store, sticker maker store
 * and temp file manager each take a sticker folder path. provideStickerStorageDirectory yields
 * such a path, so when it is wired in, all three share one base directory.
 */
package app.di

import android.content.Context
import android.os.Environment
import app.eventbus.AppEventBus
import app.lifecycle.GeneralDataManager
import logging.Logger2
import app.prefs.AppPreferences
import app.sticker.decode.BitmapDecoder
import app.sticker.decode.create
import app.sticker.tempfile.CampaignFrameStore
import app.sticker.tempfile.StickerMakerStore
import app.sticker.tempfile.TempFileManager
import app.sticker.usecase.CampaignListManager
import com.linecorp.caldanor.network.service.SuspendableCaldaNorService
import com.linecorp.caldanor.network.service.CaldaNorService
import kotlinx.coroutines.CoroutineScope
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.subjects.PublishSubject
import java.util.concurrent.TimeUnit

class AppModule {

    fun provideAppEventBus(appWideScope: CoroutineScope): AppEventBus {
        return AppEventBus(appWideScope)
    }

    /**
     * Callers push (value, action) pairs into the returned subject. throttleFirst lets through
     * only the first pair in each 300 ms window, and ActionInvoker runs it. Pairs arriving inside
     * the window are dropped, not queued. For example, with pairs sent at 0, 100 and 350 ms, the
     * first opens a window until 300 ms, the second is dropped and the third opens a new window
     * and runs.
     */
    fun provideThrottledEventBus():PublishSubject<Pair<Any, (Any) -> Unit>> {
        return PublishSubject.create<Pair<Any, (Any) -> Unit>>().also {
            it.throttleFirst(300, TimeUnit.MILLISECONDS).subscribe(ActionInvoker.instance)
        }
    }

    // Runs each emitted action with the value paired to it.
    private class ActionInvoker<T : Any?>: Consumer<Pair<T, (T) -> Unit>> {
        override fun accept(valueAndAction: Pair<T, (T) -> Unit>) = run(valueAndAction)

        companion object {
            // The invoker holds no state, so one instance typed for Any can serve as the
            // subscriber.
            @JvmStatic
            val instance = ActionInvoker<Any>()
        }

        private fun run(valueAndAction: Pair<T, (T) -> Unit>) {
            valueAndAction.second(valueAndAction.first)
        }
    }

    fun provideCampaignFrameStore(context: Context, stickerFolderPath: String): CampaignFrameStore {
        return CampaignFrameStore(context, stickerFolderPath)
    }

    fun provideGeneralDataManager(
        context: Context,
        caldaNorService: CaldaNorService,
        suspendableCaldaNorService: SuspendableCaldaNorService,
        campaignListManager: CampaignListManager
    ): GeneralDataManager {
        // The constructor takes the suspendable service before the plain one, which is the reverse
        // of this method's parameter order.
        return GeneralDataManager(context, suspendableCaldaNorService, caldaNorService, campaignListManager)
    }

    fun provideBitmapDecoder(context: Context): BitmapDecoder {
        return create(context.contentResolver)
    }

    fun provideStickerMakerStore(context: Context, stickerFolderPath: String): StickerMakerStore {
        return StickerMakerStore(context, stickerFolderPath)
    }

    fun provideStickerStorageDirectory(context: Context): String {
        // getExternalFilesDir returns null when shared storage is unavailable, and then the path
        // falls back to the internal files directory.
        val storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.absolutePath
        return if (storageDir != null) {
            storageDir
        } else {
            Logger2.i("There is no external storage in this device, use internal storage instead")
            context.filesDir.absolutePath
        }
    }

    fun provideTempFileManager(context: Context, stickerFolderPath: String): TempFileManager {
        return TempFileManager(context, stickerFolderPath)
    }

    fun provideUserPreference(context: Context): AppPreferences {
        return AppPreferences(context)
    }
}
