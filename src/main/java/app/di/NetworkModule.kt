/*
 * Assembles the HTTP stack. A Json with contextual serializers feeds the Retrofit converter, and
 * the three OkHttp clients share one authenticator and interceptor but each get their own disk
 * cache. The service providers build Retrofit proxies over a base URL, or, for the suspendable and
 * token services, return the Fusion LCS implementation when FeatureFlags.useFusionLcs is set. That
 * implementation therefore has to satisfy both interfaces. The host and user-agent helpers supply
 * the interceptor's two arguments.
 */
package app.di

import android.content.Context
import app.camera.FeatureFlags
import app.extension.getUserAgent
import app.network.AccessTokenInterceptor
import app.network.CallAdapterFactory
import app.network.TokenAuthenticator
import app.network.ErrorWrappingCallAdapterFactory
import app.resources.R
import app.sticker.api.FusionLcsServiceImpl
import app.sticker.api.StickerPackageService
import app.text.source.LineAccessTokenHolder
import token.TokenPreferences
import app.caldanor.repository.FeatureFlagStore
import com.linecorp.caldanor.model.CombinationParticipation
import com.linecorp.caldanor.model.HasRevenueShare
import com.linecorp.caldanor.model.IsAIGenerated
import com.linecorp.caldanor.model.IsAutoRelease
import com.linecorp.caldanor.model.IsShowCasedOption
import com.linecorp.caldanor.model.Iso8601DateTime
import com.linecorp.caldanor.model.SubscriptionParticipationOption
import com.linecorp.caldanor.model.UsePhotoOption
import com.linecorp.caldanor.model.json.CombinationParticipationSerializer
import com.linecorp.caldanor.model.json.HasRevenueShareSerializer
import com.linecorp.caldanor.model.json.IsAIGeneratedSerializer
import com.linecorp.caldanor.model.json.IsAutoReleaseSerializer
import com.linecorp.caldanor.model.json.IsShowCasedOptionSerializer
import com.linecorp.caldanor.model.json.Iso8601DateTimeSerializer
import com.linecorp.caldanor.model.json.SubscriptionParticipationOptionSerializer
import com.linecorp.caldanor.model.json.UsePhotoOptionSerializer
import com.linecorp.caldanor.network.service.SuspendableCaldaNorService
import com.linecorp.caldanor.network.service.TokenService
import com.linecorp.caldanor.network.service.CaldaNorService
import java.io.File
import java.io.IOException
import java.net.URL
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder
import kotlinx.serialization.modules.SerializersModule
import okhttp3.Cache
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

class NetworkModule {

    fun provideApiRequestInterceptor(baseApiHost: String, userAgent: String): AccessTokenInterceptor {
        return AccessTokenInterceptor(baseApiHost, userAgent)
    }

    fun extractHost(baseApiUrl: String): String {
        // URL.host drops the scheme, port and path and keeps only the host name; a malformed URL
        // throws MalformedURLException.
        return URL(baseApiUrl).host
    }

    fun provideAppName(context: Context) = context.getString(R.string.lan_sticker_user_agent)

    fun provideFusionLcsService(context: Context, host: String, lineAccessTokenHolder: LineAccessTokenHolder): StickerPackageService {
        // It builds its own TokenPreferences from the context rather than receiving one from the
        // wiring.
        return FusionLcsServiceImpl(context, host, TokenPreferences(context), lineAccessTokenHolder)
    }

    fun provideJson(): Json {
        return Json {
            configureJson()
        }
    }

    fun provideLineAccessTokenHolder(): LineAccessTokenHolder {
        // Each call makes a new holder, so the Fusion service and the account manager see the same
        // token only if they are handed the same instance.
        return LineAccessTokenHolder()
    }

    fun provideApiOkHttpClient(
        context: Context,
        tokenAuthenticator: TokenAuthenticator,
        apiRequestInterceptor: AccessTokenInterceptor
    ): OkHttpClient {
        // 200 × 1024 × 1024 is 209,715,200 bytes (200 MiB) per cache. Each client gets its own
        // directory name, because an OkHttp Cache must not share its directory with another cache
        // that is open at the same time.
        val cache = createCache(context, "apiCache", 200L * 1024 * 1024)
        return createOkHttpClient(tokenAuthenticator, apiRequestInterceptor, cache)
    }

    fun provideImageLoaderOkHttpClient(
        context: Context,
        tokenAuthenticator: TokenAuthenticator,
        apiRequestInterceptor: AccessTokenInterceptor
    ): OkHttpClient {
        val cache = createCache(context, "imageLoaderCache", 200L * 1024 * 1024)
        return createOkHttpClient(tokenAuthenticator, apiRequestInterceptor, cache)
    }

    fun provideTokenServiceOkHttpClient(
        context: Context,
        tokenAuthenticator: TokenAuthenticator,
        apiRequestInterceptor: AccessTokenInterceptor
    ): OkHttpClient {
        // This client uses the same authenticator and interceptor as the API client, so
        // token-service calls carry the interceptor's headers and also go through the
        // authenticator when a 401 comes back.
        val cache = createCache(context, "tokenServiceCache", 200L * 1024 * 1024)
        return createOkHttpClient(tokenAuthenticator, apiRequestInterceptor, cache)
    }

    fun provideConverterFactory(json: Json): Converter.Factory {
        // Responses are parsed with the configured Json, whatever content type the server
        // declares; the media type set here is used for request bodies.
        return json.asConverterFactory("application/json".toMediaType())
    }

    fun provideSuspendableCaldaNorService(
        client: OkHttpClient,
        retrofitConverterFactory: Converter.Factory,
        baseApiUrl: String,
        fusionLcsService: StickerPackageService
    ): SuspendableCaldaNorService {
        // When the flag is set, requests go through the Fusion LCS service instead of Retrofit.
        return if (FeatureFlags.useFusionLcs) fusionLcsService else {
            // Each service gets a fresh Retrofit whose client, converter and base URL match the
            // other services. If baseApiUrl has a path, it must end in '/', or Retrofit's baseUrl
            // throws.
            val adapterFactory = CallAdapterFactory()
            Retrofit.Builder().client(client).baseUrl(baseApiUrl)
                .addCallAdapterFactory(adapterFactory)
                .addConverterFactory(retrofitConverterFactory)
                .build()
                .create(SuspendableCaldaNorService::class.java)
        }
    }

    fun provideTokenAuthenticator(): TokenAuthenticator {
        return TokenAuthenticator()
    }

    fun provideTokenService(
        client: OkHttpClient,
        retrofitConverterFactory: Converter.Factory,
        baseApiUrl: String,
        featureFlagRepository: FeatureFlagStore,
        fusionLcsService: StickerPackageService
    ): TokenService {
        // Same switch as the suspendable service: when the flag is on, both providers return the
        // one fusionLcsService they were given.
        return if (FeatureFlags.useFusionLcs) fusionLcsService else {
            val adapterFactory = CallAdapterFactory()
            Retrofit.Builder().client(client).baseUrl(baseApiUrl)
                .addCallAdapterFactory(adapterFactory)
                .addConverterFactory(retrofitConverterFactory)
                .build()
                .create(TokenService::class.java)
        }
    }

    fun provideUserAgent(context: Context): String {
        return context.getUserAgent()
    }

    fun provideCaldaNorService(
        client: OkHttpClient,
        retrofitConverterFactory: Converter.Factory,
        baseApiUrl: String,
    ): CaldaNorService {
        // This service always goes through Retrofit, whatever the Fusion flag says. It uses
        // CaldaNorCallAdapterFactory, not CallAdapterFactory.
        return ErrorWrappingCallAdapterFactory.createFactory()
            .let { adapterFactory ->
                Retrofit.Builder().client(client).baseUrl(baseApiUrl)
                    .addCallAdapterFactory(adapterFactory)
                    .addConverterFactory(retrofitConverterFactory)
                    .build()
                    .create(CaldaNorService::class.java)
            }
    }

    private fun createOkHttpClient(
        authenticator: TokenAuthenticator,
        interceptor: AccessTokenInterceptor,
        cache: Cache
    ): OkHttpClient {
        // Starts from a default client's settings. The authenticator is called on 401 responses,
        // the interceptor runs on every call as an application interceptor, and the cache stores
        // only responses that HTTP caching headers allow.
        return OkHttpClient().newBuilder().apply {
            authenticator(authenticator)
            addInterceptor(interceptor)
            cache(cache)
        }.build()
    }

    private fun createCache(context: Context, path: String, size: Long): Cache {
        // mkdir creates only the last directory, so path must be a single name under cacheDir. If
        // creation fails, the IOException stops the client from being built.
        val cachePath = File("${context.cacheDir}/${path}")
        if (!cachePath.exists()) {
            if (!cachePath.mkdir()) {
                throw IOException("Failed to create cache path(${cachePath.path})")
            }
        }
        return Cache(cachePath, size)
    }

    /**
     * encodeDefaults writes properties even when they hold their default values. coerceInputValues
     * turns a null for a non-null property, or an unknown enum value, into the default.
     * explicitNulls=false leaves null properties out when encoding and reads a missing nullable
     * property as null. ignoreUnknownKeys skips JSON keys the class does not declare.
     */
    private fun JsonBuilder.configureJson() {
        encodeDefaults = true
        coerceInputValues = true
        explicitNulls = false
        ignoreUnknownKeys = true
        // These registrations apply only to properties marked @Contextual; such a type without an
        // entry here causes a SerializationException at runtime.
        serializersModule = SerializersModule {
            contextual(Iso8601DateTime::class, Iso8601DateTimeSerializer)
            contextual(SubscriptionParticipationOption::class, SubscriptionParticipationOptionSerializer)
            contextual(IsShowCasedOption::class, IsShowCasedOptionSerializer)
            contextual(UsePhotoOption::class, UsePhotoOptionSerializer)
            contextual(HasRevenueShare::class, HasRevenueShareSerializer)
            contextual(IsAutoRelease::class, IsAutoReleaseSerializer)
            contextual(IsAIGenerated::class, IsAIGeneratedSerializer)
            contextual(CombinationParticipation::class, CombinationParticipationSerializer)
        }
    }

    companion object
}
