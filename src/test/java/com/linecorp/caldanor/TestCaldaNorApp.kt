package com.linecorp.caldanor

import androidx.work.Configuration
import app.apng.ApngDecoder
import app.di.AppComponent
import app.network.HeaderInterceptor
import backend.stub.BackendServer
import base.BaseApplication
import coil.ComponentRegistry
import coil.ImageLoader
import coil.ImageLoaderFactory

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
        component.initializerSet.initializeAll(this)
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
        get() = Configuration.Builder().setWorkerFactory(component.appWorkerFactory).build()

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
