// A stand-in for the notice SDK's NoticeBoardActivity, written from its callers in this project: the
// screen of one board category (intent extra "category", and "documentId" to open one document). The
// app's subclass gives the header, the fragment and the fragment's page client.
package jp.quatenex.common.android.notice.board;

import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import jp.quatenex.common.android.notice.R;

public abstract class NoticeBoardActivity extends AppCompatActivity {
    public static final String EXTRA_CATEGORY = "category";
    public static final String EXTRA_DOCUMENT_ID = "documentId";

    protected NoticeBoardFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_board_activity);
        if (savedInstanceState == null) {
            String category = getIntent().getStringExtra(EXTRA_CATEGORY);
            String documentId = getIntent().getStringExtra(EXTRA_DOCUMENT_ID);
            fragment = createFragment();
            fragment.setArguments(documentId != null
                    ? NoticeBoardFragment.createBundleWithContent(category, documentId)
                    : NoticeBoardFragment.createBundleWithBoard(category, System.currentTimeMillis()));
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commitNow();
        }
    }

    @Override
    public void onBackPressed() {
        if (fragment == null || !fragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    public abstract void addHeader(LinearLayout parentLayout);

    public abstract NoticeBoardFragment createFragment();

    public abstract NoticeBoardWebViewClient createWebViewClient();
}
