// A stand-in for the notice SDK's BoardNewCount, written from its callers in this project.
package jp.quatenex.common.android.notice.board.model;

/** How many board documents are new since the board was last read. */
public class BoardNewCount {
    private final int newCount;

    public BoardNewCount(int newCount) {
        this.newCount = newCount;
    }

    public int getNewCount() {
        return newCount;
    }
}
