package com.linecorp.caldanor

import androidx.lifecycle.LifecycleObserver
import androidx.work.Configuration
import app.apng.ApngDecoder
import base.BaseApplication
import coil.ComponentRegistry
import coil.ImageLoader
import coil.ImageLoaderFactory
import javax.inject.Inject
import app.network.HeaderInterceptor
import okhttp3.OkHttpClient
import app.startup.InitializerSet
import app.startup.SignatureVerifier
import worker.AppWorkerFactory

class CaldaNorApp : BaseApplication(), LifecycleObserver, Configuration.Provider, ImageLoaderFactory {
    companion object {
        private var cachedInstance: CaldaNorApp? = null
    }

    @Inject lateinit var appFingerprint: SignatureVerifier
    @Inject lateinit var workerFactory: AppWorkerFactory
    @Inject lateinit var okHttpClientForImageLoader: OkHttpClient
    @Inject lateinit var appInitializerSet: InitializerSet

    /**
     * newBuilder() derives a client that shares the injected client's connection pool and
     * dispatcher. The Accept header is added only to this derived client's network requests; the
     * injected client is left unchanged.
     */
    private fun buildImageLoaderClient(app: CaldaNorApp): OkHttpClient {
        return app.okHttpClientForImageLoader.newBuilder()
            .addNetworkInterceptor(HeaderInterceptor("Accept", "image/*"))
            .build()
    }

    override fun newImageLoader(): ImageLoader {
        return ImageLoader.Builder(this)
            .okHttpClient { buildImageLoaderClient(this) }
            .components(ComponentRegistry.Builder().run {
                add(ApngDecoder.Factory())
                build()
            })
            .build()
    }

    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder()
            .setWorkerFactory(workerFactory)
            .build()

    override fun onCreate() {
        // Assigned before super.onCreate(), so the instance is already set while the base class
        // initializes.
        cachedInstance = this
        super.onCreate()
        // All injected initializers run first, then the signature check.
        appInitializerSet.initializeAll(this)
        appFingerprint.verifySignature(this)
    }

}
