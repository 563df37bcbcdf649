/*
 * Ktor client hook that runs a handler on each response in the receive pipeline's After phase. If
 * the handler returns a non-null response, that response replaces the original.
 */
package app.http.progress

import io.ktor.client.HttpClient
import io.ktor.client.plugins.api.ClientHook
import io.ktor.client.statement.HttpReceivePipeline
import io.ktor.client.statement.HttpResponse

object AfterReceiveHook : ClientHook<suspend (HttpResponse) -> HttpResponse?> {
    override fun install(client: HttpClient, handler: suspend (HttpResponse) -> HttpResponse?) {
        client.receivePipeline.intercept(HttpReceivePipeline.After) { subject ->
            handler(subject)?.apply { proceedWith(this) }
        }
    }
}
