// A stand-in for the notice SDK's NoticeApiResultPack, written from its callers in this project.
package jp.quatenex.common.android.notice.model;

/** The decoded answer of one notice API request, or why it failed. */
public class NoticeApiResultPack<T> {
    private final T data;
    private final NoticeException error;

    public NoticeApiResultPack(T data) {
        this.data = data;
        this.error = null;
    }

    public NoticeApiResultPack(NoticeException error) {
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
