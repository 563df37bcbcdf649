// A stand-in for the notice SDK's LineNoticeCallback, written from its callers in this project.
package jp.quatenex.common.android.notice;

import jp.quatenex.common.android.notice.model.NoticeCallbackResult;

/** Receives the outcome of one notice SDK request. */
public interface LineNoticeCallback<T> {
    void onResult(boolean isSuccess, NoticeCallbackResult<T> result);
}
