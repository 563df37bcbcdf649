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
