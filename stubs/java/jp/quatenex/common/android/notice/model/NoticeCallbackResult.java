// A stand-in for the notice SDK's NoticeCallbackResult, written from its callers in this project.
package jp.quatenex.common.android.notice.model;

/** Either the data of a successful request or the error of a failed one. */
public class NoticeCallbackResult<T> {
    private final T data;
    private final NoticeException error;

    public NoticeCallbackResult(T data) {
        this.data = data;
        this.error = null;
    }

    public NoticeCallbackResult(NoticeException error) {
        this.data = null;
        this.error = error;
    }

    public boolean isSuccess() {
        return error == null;
    }

    public T getData() {
        return data;
    }

    public NoticeException getError() {
        return error;
    }
}
