/*
 * Board fragment variant that builds its own header bar in code instead of delegating the header
 * to the shared implementation. The header holds a background image, a centered bold white title
 * taken from the board info, and a back button that closes the hosting activity.
 * NoticeBoardFragment.makeView calls this override only when the host activity is not a
 * NoticeBoardActivity. It runs after boardInfo has been set.
 */
package jp.quatenex.common.android.notice.board;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.quatenex.common.android.notice.notification.util.ContextExtensionKt;
import jp.quatenex.common.android.notice.res.NoticeImages;
import jp.quatenex.common.android.notice.util.UiUtils;

public class NoticeBoardExtFragment extends NoticeBoardFragment {
    @Override
    public void addHeader(LinearLayout root) {
        final Activity activity = NoticeBoardExtFragment.this.getActivity();

        Drawable headDrawable = null;
        final int headImageResId = boardInfo.headerResId;
        // A resource id of 0 means no custom header image was configured, so the lookup is
        // skipped.
        if (headImageResId != 0) {
            try {
                // A stale or missing resource id is swallowed, so headDrawable stays null and the
                // bundled asset is used.
                headDrawable = getResources().getDrawable(headImageResId);
            } catch (Resources.NotFoundException ignore) {}
        }
        if (headDrawable == null) {
            headDrawable = NoticeImages.getDrawable(activity, "images/img_topbar_bg.9.png");
        }

        // The header height of 42.67dp is converted to pixels for the current screen density. The
        // width fills the parent.
        RelativeLayout.LayoutParams headParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                UiUtils.dp2Px(activity, 42.67));
        RelativeLayout headRoot = new RelativeLayout(activity);
        headRoot.setBackgroundDrawable(headDrawable);

        // 상단 타이틀
        RelativeLayout.LayoutParams headTitleParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        headTitleParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        TextView headTitle = new TextView(activity);
        headTitle.setText(ContextExtensionKt.getBoardDefaultHeaderTitle(requireContext(), boardInfo));
        // TextView.setTextSize(float) interprets the value in scaled pixels (sp).
        headTitle.setTextSize(18.67f);
        headTitle.setTextColor(Color.parseColor("#ffffff"));
        headTitle.setTypeface(null, Typeface.BOLD);
        // Draws a dark shadow with radius 1 and offset one pixel downward to keep white text
        // readable on light backgrounds.
        headTitle.setShadowLayer(1f, 0, 1f, Color.parseColor("#181E2A"));
        headRoot.addView(headTitle, headTitleParam);

        // 뒤로가기 버튼
        Drawable backDrawable = NoticeImages.getDrawable(activity, "images/btn_back_bg.png");

        RelativeLayout.LayoutParams backParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        backParam.addRule(RelativeLayout.CENTER_VERTICAL);
        backParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backParam.setMargins(UiUtils.dp2Px(activity, 15.0), 0, 0, 0);
        ImageButton backButton = new ImageButton(activity);
        backButton.setBackgroundDrawable(backDrawable);
        // Back finishes the whole hosting activity rather than popping this fragment.
        backButton.setOnClickListener(v -> activity.finish());

        headRoot.addView(backButton, backParam);
        // The header is added to root before makeContentView runs, so it sits ahead of the board
        // content.
        root.addView(headRoot, headParam);
    }

}
