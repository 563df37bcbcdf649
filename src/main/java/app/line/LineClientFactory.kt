/*
 * Builds a LineApiClient for a channel ID, overriding the API base URI with the lineApiBaseUrl
 * string resource when that resource is non-empty, then returns the built client.
 */
package app.line

import android.content.Context
import android.net.Uri
import com.linecorp.linesdk.api.LineApiClient
import com.linecorp.linesdk.api.LineApiClientBuilder
import resources.R.string as StringIds

object LineClientFactory {
    fun createClient(
        context: Context,
        channelId: String
    ): LineApiClient {
        return LineApiClientBuilder(context, channelId)
            .apply {
                // An empty resource keeps the SDK's default API endpoint.
                val customUrl = context.getString(StringIds.lineApiBaseUrl)
                if (customUrl.isNotEmpty()) {
                    apiBaseUri(Uri.parse(customUrl))
                }
            }
            .build()
    }
}
