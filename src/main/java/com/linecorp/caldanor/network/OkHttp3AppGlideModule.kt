/*
 * Extends ed.a_2 so that its registry step also passes EraserPaints, InputStream and an
 * OkHttpUrlLoader.Factory to Glide's Registry. The factory uses the OkHttpClient from the
 * OkHttpClientProvider that ServiceLocator returns for the context.
 */
package com.linecorp.caldanor.network

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import di.ServiceLocator
import eraser.EraserPaints
import java.io.InputStream
import okhttp3.OkHttpClient

@Suppress("GlideModuleRegistrar")
class OkHttp3AppGlideModule : ed.a_2() {
    override fun c() = false

    override fun a(context: Context, glide: Glide, registry: Registry) {
        // The superclass step runs before the registry call below.
        super.a(context, glide, registry)
        registry.r(
            EraserPaints::class.java,
            InputStream::class.java,
            OkHttpUrlLoader.Factory(
                ServiceLocator.get(context, OkHttpClientProvider::class.java)
                    .getClient()
            )
        )
    }

    /**
     * The client is looked up through ServiceLocator each time a runs.
     */
    interface OkHttpClientProvider {
        fun getClient(): OkHttpClient
    }
}
