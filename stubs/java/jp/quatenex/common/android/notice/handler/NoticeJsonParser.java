// A stand-in for the notice SDK's NoticeJsonParser, written from its callers in this project.
package jp.quatenex.common.android.notice.handler;

import org.json.JSONException;
import org.json.JSONObject;

/** Turns one kind of notice API answer into its model and back. */
public abstract class NoticeJsonParser<T> {
    public abstract T parseToModel(String json) throws JSONException;

    public abstract JSONObject parseToJson(T model) throws JSONException;
}
