package fusion.client

import io.ktor.client.engine.HttpClientEngineConfig
import io.ktor.client.engine.HttpClientEngineFactory
import io.ktor.client.engine.okhttp.OkHttp

/**
 * Unchecked cast: erased generics mean a mismatch only surfaces later, at use.
 */
@Suppress("UNCHECKED_CAST")
val httpEngineFactory: HttpClientEngineFactory<HttpClientEngineConfig>
    get() = OkHttp as HttpClientEngineFactory<HttpClientEngineConfig>
