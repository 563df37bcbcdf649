// A stand-in for the notice SDK's NoticeBoardWebViewClient, written from its callers in this
// project: board pages open in the board's page view, a help search link runs the help search, and
// any other link leaves the board.
package jp.quatenex.common.android.notice.board;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.quatenex.common.android.notice.api.ApiHelper;
import jp.quatenex.common.android.notice.util.LanLinkUtil;

public class NoticeBoardWebViewClient extends WebViewClient {
    protected final NoticeBoardFragmentImpl nbi;

    public NoticeBoardWebViewClient(NoticeBoardFragmentImpl nbi) {
        this.nbi = nbi;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri url = request.getUrl();
        String keyword = url.getQueryParameter("keyword");
        if (url.getPath() != null && url.getPath().endsWith("/help/search") && keyword != null) {
            nbi.searchHelp(keyword);
            return true;
        }
        if (url.toString().startsWith(ApiHelper.getHost())) {
            return false;
        }
        if (!LanLinkUtil.checkAndExecuteLanLink(view.getContext(), url.toString())) {
            LanLinkUtil.sendToBrowser(view.getContext(), url.toString());
        }
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }
}
