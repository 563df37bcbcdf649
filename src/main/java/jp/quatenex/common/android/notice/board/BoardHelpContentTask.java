/*
 * Fetches one help-board document as raw JSON text through the shared notice request pipeline. The
 * static entry point builds the task and runs it in parallel. getApiResult builds the request URL
 * and pairs a getter with a parser that returns the text unchanged. When the result reports
 * success, postExecute records the request time for the "help" category and resets that category's
 * new-document count.
 */
package jp.quatenex.common.android.notice.board;

import jp.quatenex.common.android.notice.LineNoticeCallback;
import jp.quatenex.common.android.notice.LineNoticeConfig;
import jp.quatenex.common.android.notice.api.ApiHelper;
import jp.quatenex.common.android.notice.api.LineNoticeGetter;
import jp.quatenex.common.android.notice.bo.NoticeAsyncTask;
import jp.quatenex.common.android.notice.handler.NoticeJsonHandler;
import jp.quatenex.common.android.notice.handler.NoticeJsonParser;
import jp.quatenex.common.android.notice.model.NoticeApiResultPack;
import jp.quatenex.common.android.notice.model.NoticeCallbackResult;
import jp.quatenex.common.android.notice.util.NoticePreference;

import org.json.JSONException;
import org.json.JSONObject;

public class BoardHelpContentTask extends NoticeAsyncTask<String> {
    private String category = "help";
    private String documentId;

    public BoardHelpContentTask(String documentId, LineNoticeCallback<String> listener) {
        super(listener);
        this.documentId = documentId;
    }

    /**
     * The model is the JSON text itself, so parsing to the model is an identity step. The reverse
     * step throws JSONException if the text is not a JSON object.
     */
    public final class HelpContentParser extends NoticeJsonParser<String> {
        @Override
        public String parseToModel(String json) throws JSONException {
            return json;
        }

        @Override
        public JSONObject parseToJson(String model) throws JSONException {
            return new JSONObject(model);
        }
    }

    @Override
    protected NoticeApiResultPack<String> getApiResult() {
        LineNoticeGetter<String> apiReq = new LineNoticeGetter<>();
        apiReq.setJsonHandler(new NoticeJsonHandler<>(new HelpContentParser()));
        // The path format takes appId, category and documentId in that order. For example, appId
        // "a" and document "42" give "/v1/a/android/help/document/42", appended to the host.
        return apiReq.getData(ApiHelper.getHost() + String.format(BOARD_HELP_CONTENT_URL, LineNoticeConfig.getAppId(), category, documentId));
    }

    @Override
    protected void postExecute(NoticeCallbackResult<String> result) {
        // Only a successful fetch marks the help category as read. A failed request leaves the
        // stored timestamp and the unread count unchanged.
        if (result.isSuccess()) {
            NoticePreference.saveLong(NoticePreference.getBoardRequestTimestampKey(category), System.currentTimeMillis());
            NoticePreference.saveInt(NoticePreference.getNewDocumentCountKey(category), 0);
        }
    }

    public static final String BOARD_HELP_CONTENT_URL = "/v1/%s/android/%s/document/%s";

    public static void getBoardHelpContent(String documentId, LineNoticeCallback<String> listener) {
        new BoardHelpContentTask(documentId, listener).executeParallel();
    }
}
