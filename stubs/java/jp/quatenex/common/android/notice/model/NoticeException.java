// A stand-in for the notice SDK's NoticeException, written from its callers in this project.
package jp.quatenex.common.android.notice.model;

/** Why a notice SDK request failed. */
public class NoticeException extends Exception {
    public enum Type {
        UNKNOWN_ERROR
    }

    private final Type type;

    public NoticeException(Type type, String message) {
        super(message);
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
