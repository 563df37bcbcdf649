/*
 * Fragment that shows a notice board and hands nearly all work to a NoticeBoardFragmentImpl
 * created in onCreate. Static factories pack the open mode, category and either a timestamp, a
 * document id, or a content id plus timestamp into the arguments. They then instantiate whichever
 * fragment class BoardConfig names, so a subclass can be returned. onCreateView first loads
 * boardInfo and the web view client, then builds the root, header and content, and finally returns
 * the view from the impl. When the host is a NoticeBoardActivity, that activity supplies the
 * header and the web view client.
 */
package jp.quatenex.common.android.notice.board;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import jp.quatenex.common.android.notice.LineNoticeConfig;
import jp.quatenex.common.android.notice.board.model.BoardInfo;

public class NoticeBoardFragment extends Fragment {

    public static final String ARG_CATEGORY = "category";
    public static final String ARG_TIMESTAMP = "timestamp";
    public static final String ARG_DOCUMENT_ID = "documentId";
    public static final String ARG_OPEN_TYPE = "openType"; // 리스트 열기 : 0, 내용 열기 : 1
    public static final String ARG_CONTENT_ID = "contentId";

    public static final int OPEN_TYPE_BOARD = 0;
    public static final int OPEN_TYPE_CONTENT = 1;

    /**
     * Set in setActivityData during onCreateView and null before that. Subclass headers read
     * fields such as headerResId from it.
     */
    protected BoardInfo boardInfo;

    /**
     * Created in onCreate. onBackPressed dereferences it without a check, so onCreate must have
     * run first.
     */
    protected NoticeBoardFragmentImpl nbi;

    public static Bundle createBundleWithBoard(String category, long timestamp) {
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_OPEN_TYPE, OPEN_TYPE_BOARD);
        bundle.putString(ARG_CATEGORY, category);
        bundle.putLong(ARG_TIMESTAMP, timestamp);
        return bundle;
    }

    public static Bundle createBundleWithContent(String category, String documentId) {
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_OPEN_TYPE, OPEN_TYPE_CONTENT);
        bundle.putString(ARG_CATEGORY, category);
        bundle.putString(ARG_DOCUMENT_ID, documentId);
        return bundle;
    }

    /**
     * Opens content by contentId and timestamp instead of documentId, still in content open mode.
     */
    public static Bundle createBundleWithContentExpand(String category, String contentId, long timestamp) {
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_OPEN_TYPE, OPEN_TYPE_CONTENT);
        bundle.putString(ARG_CATEGORY, category);
        bundle.putString(ARG_CONTENT_ID, contentId);
        bundle.putLong(ARG_TIMESTAMP, timestamp);
        return bundle;
    }

    /**
     * Fragment.instantiate creates the configured class through its no-argument constructor and
     * attaches the bundle as its arguments.
     */
    public static Fragment newInstanceWithBoard(String category, long timestamp) {
        Bundle bundle = createBundleWithBoard(category, timestamp);
        return instantiate(LineNoticeConfig.getContext(), BoardConfig.getBoardFragment().getName(), bundle);
    }

    public static Fragment newInstanceWithContent(String category, String documentId) {
        Bundle bundle = createBundleWithContent(category, documentId);
        return instantiate(LineNoticeConfig.getContext(), BoardConfig.getBoardFragment().getName(), bundle);
    }

    public static Fragment newInstanceWithContentExpand(String category, String contentId, long timestamp) {
        Bundle bundle = createBundleWithContentExpand(category, contentId, timestamp);
        return instantiate(LineNoticeConfig.getContext(), BoardConfig.getBoardFragment().getName(), bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nbi = new NoticeBoardFragmentImpl(this);
        nbi.onCreate();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must run before makeView because the header code reads boardInfo.
        setActivityData();

        makeView();

        // The LinearLayout returned by makeView is not used here. The framework receives whatever
        // view the impl's onCreateView returns.
        return nbi.onCreateView();
    }

    private void setActivityData() {
        if (nbi != null) {
            boardInfo = nbi.initBoardInfo();

            // A NoticeBoardActivity host supplies its own client, so this fragment's
            // createWebViewClient is used only for other hosts.
            if (getActivity() instanceof NoticeBoardActivity) {
                nbi.setWebViewClient(((NoticeBoardActivity) getActivity()).createWebViewClient());
            } else {
                nbi.setWebViewClient(createWebViewClient());
            }
        }
    }

    private LinearLayout makeView() {
        LinearLayout root = nbi.makeRootView();
        // The host activity's addHeader takes precedence over this fragment's addHeader and any
        // subclass override.
        if (getActivity() instanceof NoticeBoardActivity) {
            ((NoticeBoardActivity) getActivity()).addHeader(root);
        } else {
            addHeader(root);
        }
        if (nbi != null) {
            nbi.makeContentView();
        }
        return root;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (nbi != null) {
            nbi.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Returns the impl's decision about whether it handled the back press.
     */
    public boolean onBackPressed() {
        return nbi.onBackPressed();
    }

    public void addHeader(LinearLayout root) {
        if (nbi != null) {
            nbi.addHeader(root);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (nbi != null) {
            nbi.onResume();
        }
    }

    @Override
    public void onDestroyView() {
        // The impl cleans up before super.onDestroyView so its views are still attached while it
        // releases them.
        if (nbi != null) {
            nbi.onDestroyView();
        }

        super.onDestroyView();
    }

    /**
     * The client is bound to the current impl, so it is meaningful only after onCreate.
     */
    public NoticeBoardWebViewClient createWebViewClient() {
        return new NoticeBoardWebViewClient(nbi);
    }
}
