/*
 * Picks a state by priority: an error beats downloading, which beats downloaded. For example, an
 * item that is downloading and has an error set maps to Error.
 */
package lanmetec

import com.linecorp.caldanor.model.ObdeNex

fun ObdeNex.toObdeNexState(): ObdeNexState {
    return when {
        this.error != null -> ObdeNexState.Error(this.error!!)
        this.isDownloading -> ObdeNexState.Downloading
        this.downloaded -> ObdeNexState.Downloaded
        this.downloaded.not() -> ObdeNexState.NotDownloaded
        else -> ObdeNexState.NotDownloaded
    }
}
