/*
 * Holds one page of help-search hits, each with its ordered help steps, plus paging counters and
 * an optional next content id. Every nested level is a Serializable data class, so the whole tree
 * compares by value and can be serialized.
 */
package jp.quatenex.common.android.notice.model

import java.io.Serializable

data class HelpSearchResultData(val searchResults: List<HelpSearchResultContent>,
                                val pageDirection: String = "",
                                val totalHitCount: Int,
                                val responsedCount: Int,
                                val nextContentId: Int? = null) : Serializable {

    data class HelpSearchResultContent(
            val title: String,
            val contentId: Long,
            val url: String,
            val body: String = "",
            val helpSteps: List<HelpStep> = emptyList()
    ) : Serializable {
        data class HelpStep(val id: Long, val stepName: String, val stepUrl: String, val stepOrder: Long): Serializable
    }
}
