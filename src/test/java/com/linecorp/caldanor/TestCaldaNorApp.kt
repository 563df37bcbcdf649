package com.linecorp.caldanor

import androidx.work.Configuration
import androidx.work.RunnableScheduler
import androidx.work.impl.WorkManagerImpl
import app.apng.ApngDecoder
import app.di.AppComponent
import app.network.HeaderInterceptor
import backend.stub.BackendServer
import base.BaseApplication
import coil.ComponentRegistry
import coil.ImageLoader
import coil.ImageLoaderFactory
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * The application of the tests: does what [CaldaNorApp] does (its object graph, initializers,
 * WorkManager and Coil set-up) but the signature check, which refuses this unsigned build. The
 * backend stand-in runs before the app starts, at the address the app's setting names.
 */
class TestCaldaNorApp : BaseApplication(), Configuration.Provider, ImageLoaderFactory {

    val component: AppComponent get() = generatedComponent() as AppComponent

    override fun hiltInternalInject() {}

    override fun onCreate() {
        backend
        super.onCreate()
        // Each test's app is a new process: WorkManager starts anew, with this app's configuration.
        WorkManagerImpl.setDelegate(WorkManagerImpl(this, workManagerConfiguration))
        component.initializerSet.initializeAll(this)
        // The editor's first-use tutorials and the brush's zoom tip would cover the editor in every test: their own test turns them on.
        component.appPreferences.shouldShowStaticEditorTutorial = false
        component.appPreferences.shouldShowImageToAnimationTutorial = false
        component.appPreferences.shouldShowBrushZoomTutorial = false
    }

    /**
     * The process lifecycle outlives a test's application, so an app made after a test that
     * brought the process to the front starts its bad-word download at once: waits until that
     * download has written its cache, so that a test's own list is not overwritten.
     */
    fun awaitBadWordDownload() {
        val started = androidx.lifecycle.ProcessLifecycleOwner.get().lifecycle.currentState
            .isAtLeast(androidx.lifecycle.Lifecycle.State.STARTED)
        val cache = java.io.File(cacheDir, "bad_words_list_cache.txt")
        val end = System.currentTimeMillis() + 10_000
        while (started && !cache.exists() && System.currentTimeMillis() < end) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().setWorkerFactory(component.appWorkerFactory)
            .setRunnableScheduler(WallClockRunnableScheduler).build()

    /**
     * Runs WorkManager's delayed steps (time limits, initial delays) by the wall clock: background
     * threads that sleep through SystemClock move Robolectric's clock on, which would fire them at once.
     */
    private object WallClockRunnableScheduler : RunnableScheduler {
        private val executor = Executors.newSingleThreadScheduledExecutor { Thread(it).apply { isDaemon = true } }
        private val scheduled = ConcurrentHashMap<Runnable, ScheduledFuture<*>>()

        override fun scheduleWithDelay(delayInMillis: Long, runnable: Runnable) {
            scheduled[runnable] = executor.schedule(runnable, delayInMillis, TimeUnit.MILLISECONDS)
        }

        override fun cancel(runnable: Runnable) {
            scheduled.remove(runnable)?.cancel(false)
        }
    }

    override fun newImageLoader(): ImageLoader = ImageLoader.Builder(this)
        .okHttpClient {
            component.imageLoaderOkHttpClient.newBuilder()
                .addNetworkInterceptor(HeaderInterceptor("Accept", "image/*"))
                .build()
        }
        .components(ComponentRegistry.Builder().run {
            add(ApngDecoder.Factory())
            build()
        })
        .build()

    companion object {
        /** One backend stand-in for the whole test run, on the port of the app's setting. */
        val backend: BackendServer by lazy { BackendServer().start(18080) }
    }
}
