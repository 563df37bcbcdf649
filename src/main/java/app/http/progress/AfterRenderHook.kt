/*
 * Ktor client hook that adds a phase right after Render in the request pipeline. In that phase a
 * handler sees the request builder and its rendered body, and it may swap that body for another.
 * If the handler returns null, the body stays as it is, and a body that is not OutgoingContent is
 * passed on unchanged.
 */
package app.http.progress

import io.ktor.client.HttpClient
import io.ktor.client.plugins.api.ClientHook
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.HttpRequestPipeline
import app.http.content.OutgoingContent
import io.ktor.util.pipeline.PipelinePhase

object AfterRenderHook : ClientHook<suspend (HttpRequestBuilder, OutgoingContent) -> OutgoingContent?> {
    override fun install(
        client: HttpClient,
        handler: suspend (HttpRequestBuilder, OutgoingContent) -> OutgoingContent?
    ) {
        val phase = PipelinePhase("ObservableContent")
        client.requestPipeline.insertPhaseAfter(HttpRequestPipeline.Render, phase)
        client.requestPipeline.intercept(phase) { subject ->
            // Only rendered bodies can be replaced
            if (subject !is OutgoingContent) return@intercept
            val content = handler(context, subject) ?: return@intercept
            proceedWith(content)
        }
    }
}
