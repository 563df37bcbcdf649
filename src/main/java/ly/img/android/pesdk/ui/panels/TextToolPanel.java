/*
 * Text entry panel that creates a text layer, edits the selected one, or removes it when the text
 * is cleared. On attach the EditText gets any uncommitted text left over from an earlier close,
 * otherwise the selected layer's text. A global layout listener is also registered to fit the
 * action bar and text area into the visible window above the keyboard, and a TextMeasure paint is
 * set up to match the field. The show animator slides in the blur view and opens the keyboard when
 * it finishes without being cancelled. Closing without reset commits the trimmed text through
 * onTextChanged; closing with reset clears the layer selection and keeps the typed text in
 * currentText for the next attach.
 */
package ly.img.android.pesdk.ui.panels;

import textmeasure.TextMeasure;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Keep;

import ly.img.android.AppContext;
import ly.img.android.pesdk.backend.model.config.FontAsset;
import ly.img.android.pesdk.backend.model.config.TextStickerConfig;
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.model.state.UiConfigText;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.model.state.UiStateText;
import ly.img.android.pesdk.utils.KeyboardOffsetUtils;
import ly.img.android.pesdk.utils.ViewAnimatorListener;

import textresources.LayoutResIds;
import textresources.ViewResIds;

import uiresources.ListViewResIds;

import pools.RectPool;

import display.WindowUtils;

import editorconfig.EditorFlags;

public class TextToolPanel extends AbstractToolPanel implements ViewTreeObserver.OnGlobalLayoutListener, TextView.OnEditorActionListener {
    public static final String TOOL_ID = "imgly_tool_text";

    private static final int LAYOUT = LayoutResIds.TEXT_TOOL;

    public EditText editText;
    private View panelView;
    private View blurView;
    private TextStickerConfig currentConfig;
    private UiConfigText textConfig;

    private LayerListSettings layerSettings;
    private AssetConfig assetConfig;

    private TextMeasure textMeasure;

    /**
     * Fixed at attach time: true only when a text layer was selected, and it decides whether
     * onTextChanged updates that layer or adds a new one.
     */
    private boolean editMode = false;
    /**
     * Text carried over between attach cycles; it is non-empty only when the last close did not
     * commit, and it takes precedence over the layer's own text.
     */
    private String currentText = "";
    /**
     * Set in onBeforeDetach and read in onDetached to decide whether the typed text is kept or
     * dropped.
     */
    private boolean textCommitted = false;
    private View contentView = null;
    private View actionBar = null;
    private View rootView = null;

    @Keep
    public TextToolPanel(StateHandler stateHandler) {
        super(stateHandler);
        textConfig = stateHandler.requireState(UiConfigText.class);

        assetConfig = stateHandler.requireState(AssetConfig.class);

        layerSettings = stateHandler.requireState(LayerListSettings.class);
    }

    /**
     * Always removes this listener first so it is never registered twice. With true it is
     * re-registered and stays active on every layout pass until the next call with false, which
     * also clears the translations that onGlobalLayout applied.
     */
    public void checkKeyboardHeight(boolean singleRun) {
        if (panelView != null) {

            panelView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            if (singleRun) {
                panelView.getViewTreeObserver().addOnGlobalLayoutListener(this);
            } else {
                editText.setTranslationY(0);

                if (actionBar != null) {
                    actionBar.setTranslationY(0);
                }
            }
        }
    }

    @Override
    protected Animator createExitAnimator(final View closePanelView) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(closePanelView, View.ALPHA, 1, 0),
                ObjectAnimator.ofFloat(closePanelView, View.TRANSLATION_Y, 0, closePanelView.getHeight())
        );

        set.addListener(new ViewAnimatorListener(closePanelView));
        set.setDuration(300);
        return set;
    }

    /**
     * The closePanelView argument is ignored; only the blur view fades and slides up from its own
     * height.
     */
    @Override
    protected Animator createShowAnimator(final View closePanelView) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(blurView, View.ALPHA, 0, 1),
                ObjectAnimator.ofFloat(blurView, View.TRANSLATION_Y, blurView.getHeight(), 0)
        );

        set.addListener(new ViewAnimatorListener(blurView));
        set.setDuration(300);

        set.addListener(new Animator.AnimatorListener() {
            // onAnimationEnd also fires after a cancel, so this flag keeps the keyboard hidden
            // when the show animation was interrupted.
            boolean cancelled = false;

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                switchKeyboardVisibility(!cancelled);
            }
        });

        return set;
    }

    @Override
    protected Class<? extends Settings>[] getHistorySettings() {
        return new Class[]{LayerListSettings.class};
    }

    @Override
    protected int getLayoutResource() {
        return LAYOUT;
    }

    private TextLayerSettings getTextLayerSettings() {
        AbsLayerSettings layer = layerSettings.getSelectedLayer();
        if (layer instanceof TextLayerSettings) {
            return (TextLayerSettings) layer;
        }
        return null;
    }

    @Override
    protected void onAttached(Context context, View view) {
        super.onAttached(context, view);

        panelView = view;
        rootView = panelView.getRootView();
        actionBar = rootView.findViewById(ListViewResIds.actionBar);

        editText = (EditText) view.findViewById(ViewResIds.editText);
        blurView = view.findViewById(ViewResIds.blurView);
        contentView = view.findViewById(ViewResIds.contentView);

        // The selection is read once here; later changes to the selected layer do not change
        // editMode or currentConfig.
        TextLayerSettings settings = getTextLayerSettings();

        currentConfig = settings != null ? settings.getConfig() : null;

        // Edit mode is on only when a text layer is selected at attach time.
        editMode = currentConfig != null;

        // Leftover text wins over the layer's text. For example, if "Hi" was typed and the panel
        // was closed with reset, reopening it shows "Hi" even when a layer with the text "Old" is
        // selected.
        String text = !currentText.isEmpty() ? currentText : currentConfig != null ? currentConfig.getText() : "";
        editText.setText(text);
        editText.setSingleLine(false);
        // Five lines is only the starting height; onGlobalLayout later sets min and max lines to
        // fit the visible area.
        editText.setLines(5);
        editText.setSelection(editText.getText().length());

        // The length filter from TextMeasure is added unless EditorFlags.FILTER_DISABLED is set.
        if (!EditorFlags.FILTER_DISABLED) {
            editText.setFilters(new InputFilter[]{
                    TextMeasure.createInputFilter(),
            });
        }

        // The listener fires on a later layout pass, by which time textMeasure below has been
        // created for the line-height calculation in onGlobalLayout.
        checkKeyboardHeight(true);

        textMeasure = new TextMeasure();
        // The paint copies the field's typeface and text size so that getLineHeight matches the
        // lines the EditText actually draws.
        android.graphics.Paint paint = textMeasure.getPaint();
        paint.setTypeface(editText.getTypeface());
        paint.setTextSize(editText.getTextSize());
    }

    @Override
    protected int onBeforeDetach(View view, boolean reset) {
        // The base class's delay is ignored; this method always returns 300, matching the blur
        // slide-out started below.
        super.onBeforeDetach(view, reset);

        // On reset the layer selection is cleared and, below, no text is committed.
        if (reset) {
            layerSettings.setSelectedLayer(null);
        }

        if (blurView != null) {
            AnimatorSet set = new AnimatorSet();
            set.playTogether(
                    ObjectAnimator.ofFloat(blurView, View.TRANSLATION_Y, blurView.getTranslationY(), blurView.getMeasuredHeight())
            );

            // The listener is given the whole panel view, not just the blur view being slid down
            // by its measured height.
            set.addListener(new ViewAnimatorListener(view));
            set.setDuration(300);

            set.start();
        }

        // The layout listener is stopped and the keyboard hidden before the text is committed.
        checkKeyboardHeight(false);
        switchKeyboardVisibility(false);

        // Commits only on a non-reset close; the trimmed text goes to onTextChanged, so an empty
        // or blank field removes the selected layer.
        textCommitted = !reset && editText != null;
        if (textCommitted) {
            onTextChanged(editText.getText().toString().trim());
        }

        return 300;
    }

    @Override
    protected void onDetached() {
        // After a commit the carried-over text is cleared; otherwise the field's untrimmed content
        // is kept for the next attach.
        currentText = editText != null && !textCommitted ? editText.getText().toString() : "";

        // The root view is looked up again from panelView, and the action bar shift made by
        // onGlobalLayout is undone.
        rootView = panelView != null ? panelView.getRootView() : null;
        actionBar = rootView != null ? rootView.findViewById(ListViewResIds.actionBar) : null;
        if (actionBar != null) {
            actionBar.setTranslationY(0);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any editor action ends editing in UiStateMenu and is reported as handled by returning
        // true.
        getStateHandler().getState(UiStateMenu.class).setEditing(false);
        return true;
    }

    @Override
    public void onGlobalLayout() {
        if (panelView != null) {
            // The rect comes from RectPool and is released at the end of this block.
            Rect rect = WindowUtils.getVisibleRect(panelView.getRootView());

            final int[] point = new int[2];
            panelView.getLocationOnScreen(point);

            if (point[1] < rect.top) {
                point[1] += rect.top;
            }

            // Keep the action bar and the text area inside the visible part of the window
            if (editText != null && actionBar != null && contentView != null) {
                // The content area is sized to the visible height minus the action bar; for
                // example, a visible height of 1200 with a bar of 150 gives 1050.
                contentView.getLayoutParams().height = rect.height() - actionBar.getHeight();
                contentView.invalidate();
                float offsetTop = WindowUtils.getWindowOffset(actionBar);
                float offsetBottom = offsetTop + actionBar.getHeight();
                // This is how far the bar's bottom reaches below the visible area. For example,
                // with a bar bottom of 1900 and rect.bottom of 1200, the bar is shifted up by 700;
                // when the bar already fits, the shift is 0.
                float bottomOffsetInSpace = offsetBottom - rect.bottom;
                actionBar.setTranslationY(-Math.max(0, bottomOffsetInSpace));
                // Passes the bar's edges with the new shift included.
                KeyboardOffsetUtils.applyKeyboardOffset(rect,
                        offsetTop + actionBar.getTranslationY(),
                        offsetBottom + actionBar.getTranslationY());
                float blurOffset = WindowUtils.getWindowOffset(contentView);

                // Only when the bar's unshifted top lies in the upper half of the visible area is
                // the content pushed down so it starts below the bar's bottom, and never upward.
                if (offsetTop < rect.centerY()) {
                    contentView.setTranslationY(Math.max(0, offsetBottom - blurOffset));
                }

                // The number of lines that fit is computed with a minimum of 1; for example, (1200
                // - 150) / 50 = 21. Lines are set only when the count changes, because setting
                // them triggers another layout and another call here.
                int lines = Math.max(1, (int) ((rect.height() - actionBar.getHeight()) / textMeasure.getLineHeight()));
                if (lines != editText.getMaxLines()) {
                    editText.setMinLines(lines);
                    editText.setMaxLines(lines);
                }

            }
            RectPool.release(rect);
        }
    }

    /**
     * Blank text only removes the selected text layer, if there is one. In edit mode the text is
     * written into the current config and the layer is refreshed. Otherwise a new
     * TextStickerConfig is built from the font id, colours and alignment held in UiStateText, and
     * it is added as a new layer.
     */
    public void onTextChanged(String newText) {
        TextLayerSettings settings = getTextLayerSettings();

        if (newText.trim().isEmpty()) {
            if (settings != null) {
                layerSettings.removeLayer(settings);
            }

            return;
        }

        if (editMode && currentConfig != null) {
            currentConfig.setText(newText);

            if (settings != null) {
                settings.updateLayer();
            }

        } else {
            UiStateText uiState = getStateHandler().getState(UiStateText.class);
            FontAsset font = assetConfig.getAssetById(FontAsset.class, uiState.getFontId());
            int color = uiState.getTextColor();
            int blColor = uiState.getBackgroundColor();
            Paint.Align aLeft = uiState.getAlignment();

            currentConfig = new TextStickerConfig(newText, aLeft, font, color, blColor);

            layerSettings.addLayer(getStateHandler().createState(TextLayerSettings.class, currentConfig));
        }
    }

    /**
     * Does nothing before attach; showing the keyboard first requests focus so that showSoftInput
     * has a focused target.
     */
    public void switchKeyboardVisibility(boolean visibility) {
        if (editText != null) {
            InputMethodManager imm = (InputMethodManager) AppContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (visibility) {
                editText.requestFocusFromTouch();
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            } else {
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        }
    }
}
