/*
 * Holds optional string resource ids for the empty view; null means no text was given.
 */
package com.linecorp.caldanor.model

class MyPageEmptyViewUiState(
    val titleStringResId: Int? = null,
    val bodyStringResId: Int? = null,
    val buttonStringResId: Int? = null,
)
