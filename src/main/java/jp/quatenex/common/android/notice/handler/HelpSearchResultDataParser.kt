/*
 * Converts help-search responses between JSON text and HelpSearchResultData in both directions.
 * parseToModel unwraps an optional "result" object and requires a searchResults array. It then
 * builds content entries through getSearchList, and each entry's steps through getHelpSteps.
 * parseToJson mirrors that path with parseContentToModel and parseHelpStepToModel, writing the
 * same companion key constants, so changing a key changes both the read and the write format.
 * Missing scalar fields fall back to the org.json opt defaults instead of failing.
 */
package jp.quatenex.common.android.notice.handler

import jp.quatenex.common.android.notice.LineNoticeConsts
import jp.quatenex.common.android.notice.model.HelpSearchResultData
import org.json.JSONArray
import org.json.JSONObject

class HelpSearchResultDataParser : NoticeJsonParser<HelpSearchResultData>() {

    companion object {
        private const val KEY_SEARCH_RESULTS = "searchResults"
        private const val KEY_PAGE_DIRECTION = "pageDirection"
        private const val KEY_TOTAL_HIT_COUNT = "totalHitCount"
        private const val KEY_RESPONSED_COUNT = "responsedCount"
        private const val KEY_NEXT_CONTENT_ID = "nextContentId"
        private const val KEY_CONTENT_ID = "contentId"
        private const val KEY_URL = "url"
        private const val KEY_BODY = "body"
        private const val KEY_HELP_STEPS = "helpSteps"
        private const val KEY_TITLE = "title"
        private const val KEY_STEP_ID = "id"
        private const val KEY_STEP_NAME = "stepName"
        private const val KEY_STEP_URL = "stepUrl"
        private const val KEY_STEP_ORDER = "stepOrder"
    }

    private fun getHelpSteps(helpStepsJsonArray: JSONArray): List<HelpSearchResultData.HelpSearchResultContent.HelpStep> {
        val tempHelpSteps: MutableList<HelpSearchResultData.HelpSearchResultContent.HelpStep> = mutableListOf()
        (0 until helpStepsJsonArray.length()).map {
            helpStepsJsonArray.getJSONObject(it)
        }.map { helpStepsJson ->
            val id = helpStepsJson.optLong(KEY_STEP_ID)
            val stepName = helpStepsJson.optString(KEY_STEP_NAME)
            val stepUrl = helpStepsJson.optString(KEY_STEP_URL)
            val stepOrder = helpStepsJson.optLong(KEY_STEP_ORDER)
            HelpSearchResultData.HelpSearchResultContent.HelpStep(id, stepName, stepUrl, stepOrder)
        }.toCollection(tempHelpSteps)
        return tempHelpSteps
    }

    private fun getSearchList(searchJsonArray: JSONArray): List<HelpSearchResultData.HelpSearchResultContent> {
        val tempHelpSearchResultContentList: MutableList<HelpSearchResultData.HelpSearchResultContent> = mutableListOf()
        (0 until searchJsonArray.length()).map {
            searchJsonArray.getJSONObject(it)
        }.map { searchJson ->
            val contentId = searchJson.optLong(KEY_CONTENT_ID)
            val url = searchJson.optString(KEY_URL)
            val body = searchJson.optString(KEY_BODY)
            val title = searchJson.optString(KEY_TITLE)
            val helpStepJsonArray = searchJson.optJSONArray(KEY_HELP_STEPS)
            // A helpSteps value that is absent or not an array gives an empty step list instead of
            // failing the whole parse.
            val helpSteps = if (helpStepJsonArray != null) { getHelpSteps(helpStepJsonArray) } else { emptyList() }
            HelpSearchResultData.HelpSearchResultContent(title, contentId, url, body, helpSteps)
        }.toCollection(tempHelpSearchResultContentList)
        return tempHelpSearchResultContentList
    }

    private fun parseContentToModel(content: HelpSearchResultData.HelpSearchResultContent): JSONObject {
        // Steps are written in list order; stepOrder is only copied as a field and is never used
        // for sorting.
        val backColorStepsJsonArray = JSONArray((content.helpSteps.map { backColorStep -> parseHelpStepToModel(backColorStep) }))
        return JSONObject().apply {
            put(KEY_CONTENT_ID, content.contentId)
            put(KEY_TITLE, content.title)
            put(KEY_URL, content.url)
            put(KEY_BODY, content.body)
            put(KEY_HELP_STEPS, backColorStepsJsonArray)
        }
    }

    private fun parseHelpStepToModel(helpStep: HelpSearchResultData.HelpSearchResultContent.HelpStep): JSONObject {
        return JSONObject().apply {
            put(KEY_STEP_ID, helpStep.id)
            put(KEY_STEP_NAME, helpStep.stepName)
            put(KEY_STEP_URL, helpStep.stepUrl)
            put(KEY_STEP_ORDER, helpStep.stepOrder)
        }
    }

    override fun parseToJson(data: HelpSearchResultData?): JSONObject {
        // A null model becomes an empty object with no searchResults key, and parseToModel turns
        // that object back into null.
        if (data == null) { return JSONObject() }
        val searchJsonArray = JSONArray((data.searchResults.map { parseContentToModel(it) }))
        return JSONObject().apply {
            put(KEY_SEARCH_RESULTS, searchJsonArray)
            put(KEY_PAGE_DIRECTION, data.pageDirection)
            put(KEY_TOTAL_HIT_COUNT, data.totalHitCount)
            put(KEY_RESPONSED_COUNT, data.responsedCount)
            // In org.json, putting a null value removes the key, so a null nextContentId is left
            // out of the output; parseToModel reads the missing key back as null.
            put(KEY_NEXT_CONTENT_ID, data.nextContentId)
        }
    }

    override fun parseToModel(jsonStr: String?): HelpSearchResultData? {
        LineNoticeConsts.LOG.debug("parseToModel:$jsonStr")
        if (jsonStr == null) return null
        // When the top level has a "result" key, every field is read from that nested object, and
        // getJSONObject throws if it is not an object. Malformed JSON text throws from the
        // constructor rather than returning null.
        val rawJson = JSONObject(jsonStr).run {
            if (this.has("result")) this.getJSONObject("result")
            else this
        }

        // A response without a searchResults array is treated as unusable and yields null, even if
        // the counters are present.
        val searchResultsJsonArray = rawJson.optJSONArray(KEY_SEARCH_RESULTS) ?: return null

        val helpSearchResultContentList = getSearchList(searchJsonArray = searchResultsJsonArray)
        val pageDirection = rawJson.optString(KEY_PAGE_DIRECTION)
        val totalHitCount = rawJson.optInt(KEY_TOTAL_HIT_COUNT)
        val responsedCount = rawJson.optInt(KEY_RESPONSED_COUNT)
        // The value 0 is mapped to null, so an absent key, an explicit 0 and a non-numeric value
        // all mean there is no next id. For example, {"nextContentId":0} gives null, while 42
        // gives 42.
        val nextContentId = rawJson.optInt(KEY_NEXT_CONTENT_ID).takeIf { it != 0 }
        return HelpSearchResultData(searchResults = helpSearchResultContentList,
                                    pageDirection = pageDirection,
                                    totalHitCount = totalHitCount,
                                    responsedCount = responsedCount,
                                    nextContentId = nextContentId)
    }
}
