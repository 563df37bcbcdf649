package com.linecorp.caldanor

import androidx.lifecycle.v_2
import app.apng.ApngDecoder
import base.BaseApplication
import fb.b_2
import fb.h_2
import javax.inject.Inject
import app.network.HeaderInterceptor
import okhttp3.OkHttpClient
import app.startup.InitializerSet
import app.startup.SignatureVerifier
import worker.AppWorkerFactory

class CaldaNorApp : BaseApplication(), v_2, androidx.work.a_2.c_2, fb.i_2 {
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

    override fun a(): h_2 {
        return h_2.a_2(this)
            .j { buildImageLoaderClient(this) }
            .i(b_2.a_2().run {
                a(ApngDecoder.Factory())
                e()
            })
            .d()
    }

    override fun b(): androidx.work.a_2 {
        return androidx.work.a_2.a_3()
            .p(workerFactory)
            .a()
    }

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
