package com.linecorp.caldanor.model.viewmodel

/**
 * A list item that shows a loading state while its content is fetched (FontDownloadItem).
 */
interface LoadableItem {
    var loading: Boolean
}
