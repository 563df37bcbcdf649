/*
 * Exposes the Ktor OkHttp engine factory through a getter typed to the generic engine config.
 */
package fusion.client

import io.ktor.client.engine.HttpClientEngineConfig
import io.ktor.client.engine.HttpClientEngineFactory
import io.ktor.client.engine.okhttp.OkHttp

val httpEngineFactory: HttpClientEngineFactory<HttpClientEngineConfig>
    get() = OkHttp
