/*
 * Edits the text and color of a text design layer with a multi-line EditText and a color list.
 * onAttached fills the editor from text kept after an unsaved detach, or else from the selected
 * layer, and preselects the matching color. A detach that is not immediate writes the trimmed text
 * and color back, creating, updating or removing a layer. While attached, a global layout listener
 * moves the toolbar, color list and editor out from under the soft keyboard and resizes the
 * editor's line count. The show animation opens the keyboard when it ends, and any editor action
 * closes the panel.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.recyclerview.widget.RecyclerView;

import ly.img.android.AppContext;
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.TextDesignLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.text_design.layout.TextDesign;
import ly.img.android.pesdk.ui.adapter.OptionAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigTextDesign;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.model.state.UiStateTextDesign;
import ly.img.android.pesdk.ui.panels.item.ColorItem;
import ly.img.android.pesdk.utils.RectUtils;
import ly.img.android.pesdk.utils.ViewAnimatorListener;

import coreres.CoreViewIds;
import rectpool.RectRecycler;
import textdesignres.Layouts;
import textdesignres.ViewIds;
import textlayout.TextMeasurer;
import viewutils.ViewBounds;

public class TextDesignToolPanel extends AbstractToolPanel implements ViewTreeObserver.OnGlobalLayoutListener, TextView.OnEditorActionListener {

  private static final int layoutResource = Layouts.TEXT_DESIGN_TOOL_PANEL;

  private View toolbarView = null;
  private View contentView = null;
  private View panelView;
  private View toolContainer;
  private RecyclerView colorList;

  /**
   * Color int from a color asset; set from the layer or UI state in onAttached and changed by
   * color clicks.
   */
  private int selectedColor = 0;

  private TextMeasurer textMeasurer;
  private EditText textEditor;
  private OptionAdapter colorAdapter;

  /**
   * Text from the last detach that did not save it. On the next attach it is used instead of the
   * layer's text.
   */
  private String savedText = "";

  /**
   * Set in onBeforeDetach and read in onDetached to decide whether the editor text must be kept
   * for the next attach.
   */
  private boolean textSaved = false;

  private TextDesignLayerSettings textDesignSettings;
  private UiConfigTextDesign configTextDesign;
  private LayerListSettings layerListSettings;

  @Keep
  public TextDesignToolPanel(StateHandler stateHandler) {
    super(stateHandler);
    // Both models are fetched once here, unlike the per-call lookups used elsewhere in this class.
    configTextDesign = stateHandler.getStateModel(UiConfigTextDesign.class);
    layerListSettings = stateHandler.getSettingsModel(LayerListSettings.class);
  }

  private void selectColor(ColorItem colorItem) {
    // Only records the choice; the layer gets the color when the text is saved on detach.
    selectedColor = colorItem.getColorAsset().getColor();
  }

  private void saveText(String text, int color) {
    // Blank text means delete: an existing layer is removed, and with no layer nothing is created.
    if (!text.trim().isEmpty()) {
      if (textDesignSettings == null) {
        UiStateTextDesign textDesignState = getStateHandler().getStateModel(UiStateTextDesign.class);
        AssetConfig assetConfig = getStateHandler().getStateModel(AssetConfig.class);
        // A new layer is built from the design whose id UiStateTextDesign holds, looked up in
        // AssetConfig and passed as the single constructor argument.
        TextDesignLayerSettings textDesign = getStateHandler().createSettingsModel(TextDesignLayerSettings.class,
            new Object[] { assetConfig.getAssetById(TextDesign.class, textDesignState.getTextDesignId()) });
        textDesign.setText(text);
        textDesign.setColor(color);

        layerListSettings.addLayer(textDesign);
      } else {
        textDesignSettings.setText(text);
        textDesignSettings.setColor(color);
        // Reselecting the updated layer keeps it as the active layer after editing.
        layerListSettings.setSelected(textDesignSettings);
      }
    } else {
      if (textDesignSettings != null) {
        layerListSettings.removeLayer(textDesignSettings);
      }
    }
  }

  private void switchKeyboardVisibility(boolean show) {
    if (textEditor != null) {
      InputMethodManager imm = (InputMethodManager) AppContext.getSystemService(Context.INPUT_METHOD_SERVICE);
      if (show) {
        // The soft input is shown for a focused view, so focus is requested before calling
        // showSoftInput.
        textEditor.requestFocusFromTouch();
        imm.showSoftInput(textEditor, InputMethodManager.SHOW_IMPLICIT);
      } else {
        imm.hideSoftInputFromWindow(textEditor.getWindowToken(), 0);
      }
    }
  }

  public void checkKeyboardHeight(boolean on) {
    if (panelView != null) {
      // Removing first means a repeated call with true never registers this listener twice.
      panelView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

      if (on) {
        panelView.getViewTreeObserver().addOnGlobalLayoutListener(this);
      } else {
        // Switching off undoes the offsets that onGlobalLayout applied to the editor and toolbar.
        textEditor.setTranslationY(0);
        if (toolbarView != null) {
          toolbarView.setTranslationY(0);
        }
      }
    }
  }

  @Override
  protected Animator createExitAnimator(final View view) {
    AnimatorSet am = new AnimatorSet();
    am.playTogether(ObjectAnimator.ofFloat(view, "alpha", 1f, 0f),
        ObjectAnimator.ofFloat(view, "translationY", 0f, view.getHeight()));
    am.addListener(new ViewAnimatorListener(view));
    am.setDuration(300);
    return am;
  }

  @Override
  protected Animator createShowAnimator(View view) {
    AnimatorSet am = new AnimatorSet();
    // Animates only the tool container, which rises from an offset equal to its own height.
    am.playTogether(ObjectAnimator.ofFloat(toolContainer, "alpha", 0f, 1f),
        ObjectAnimator.ofFloat(toolContainer, "translationY", toolContainer.getHeight(), 0f));
    am.addListener(new ViewAnimatorListener(toolContainer));
    am.setDuration(300);

    am.addListener(new Animator.AnimatorListener() {
      boolean cancelled = false;

      @Override
      public void onAnimationStart(Animator animation) {

      }

      @Override
      public void onAnimationEnd(Animator animation) {
        // A cancelled animator still reports its end afterwards, so the flag turns that end into
        // hiding the keyboard instead of showing it.
        switchKeyboardVisibility(!cancelled);
      }

      @Override
      public void onAnimationCancel(Animator animation) {
        cancelled = true;
      }

      @Override
      public void onAnimationRepeat(Animator animation) {

      }
    });
    return am;
  }

  @Override
  protected int getLayoutResource() {
    return layoutResource;
  }

  @Override
  protected void onAttached(Context context, View view) {
    super.onAttached(context, view);

    panelView = view;
    // The toolbar lies outside this panel, so it is found through the window's root view.
    toolbarView = panelView.getRootView().findViewById(CoreViewIds.TOOLBAR);
    textEditor = (EditText) view.findViewById(ViewIds.TEXT_INPUT);
    textEditor.setOnEditorActionListener(this);
    toolContainer = view.findViewById(ViewIds.TOOL_CONTAINER);
    colorList = (RecyclerView) view.findViewById(ViewIds.COLOR_LIST);
    contentView = view.findViewById(ViewIds.CONTENT_HOLDER);

    // Five lines is only the starting size; onGlobalLayout later sets the minimum and maximum
    // lines from the visible space.
    textEditor.setSingleLine(false);
    textEditor.setLines(5);
    InputFilter[] filterArray = new InputFilter[1];
    // Replaces any filters set by the layout with the single filter from TextMeasurer.
    filterArray[0] = TextMeasurer.createInputFilter();
    textEditor.setFilters(filterArray);

    AbsLayerSettings settings = layerListSettings.getSelected();
    String textSeed = "";
    if (settings instanceof TextDesignLayerSettings) {
      textDesignSettings = (TextDesignLayerSettings) settings;
      selectedColor = textDesignSettings.getColor2();
      textSeed = textDesignSettings.getText2();
    } else {
      textDesignSettings = null;
      selectedColor = getStateHandler().getStateModel(UiStateTextDesign.class).getColor();
    }

    // Non-empty text kept from an unsaved detach wins over the layer's text.
    textSeed = !savedText.isEmpty() ? savedText : textSeed;

    textEditor.setText(textSeed);
    // Places the caret after the last character.
    textEditor.setSelection(textEditor.getText().length());

    checkKeyboardHeight(true);

    // The measuring paint copies the editor's typeface and size so its line height matches the
    // editor's lines in onGlobalLayout.
    textMeasurer = new TextMeasurer();
    Paint textPaint = textMeasurer.getPaint();
    textPaint.setTypeface(textEditor.getTypeface());
    textPaint.setTextSize(textEditor.getTextSize());
    colorAdapter = new OptionAdapter();
    colorAdapter.setData(configTextDesign.getColorList());

    // Preselects and scrolls to the first color item equal to selectedColor; with no match nothing
    // is selected.
    for (ColorItem colorItem : configTextDesign.getColorList()) {
      if (colorItem.getColorAsset().getColor() == selectedColor) {
        colorAdapter.setSelection(colorItem);
        colorList.scrollToPosition(colorAdapter.getIndex(colorItem));
        break;
      }
    }

    colorList.setAdapter(colorAdapter);
    colorAdapter.setOnItemClickListener((OptionAdapter.ItemClickListener<ColorItem>) this::selectColor);
  }

  @Override
  protected int onBeforeDetach(final View view, boolean immediately) {
    super.onBeforeDetach(view, immediately);

    // An immediate detach clears the selection and skips saving the text.
    if (immediately) {
      layerListSettings.setSelected(null);
    }

    if (toolContainer != null) {
      AnimatorSet am = new AnimatorSet();
      am.playTogether(ObjectAnimator.ofFloat(toolContainer, "translationY", toolContainer.getTranslationY(),
          toolContainer.getMeasuredHeight()));
      am.addListener(new ViewAnimatorListener(view));
      am.setDuration(300);
      am.start();
    }

    checkKeyboardHeight(false);
    switchKeyboardVisibility(false);

    // Always kept in UI state so the next new layer starts with the last color used.
    getStateHandler().getStateModel(UiStateTextDesign.class).setColor(selectedColor);

    textSaved = !immediately && textEditor != null;
    if (!immediately && textEditor != null) {
      saveText(textEditor.getText().toString().trim(), selectedColor);
    }
    // Matches the 300 ms slide-out started above.
    return 300;
  }

  @Override
  protected void onDetached() {
    View root = null;
    // After a save the kept text is emptied; otherwise the unsaved editor contents are restored on
    // the next attach.
    savedText = textEditor == null ? null : textSaved ? "" : textEditor.getText().toString();

    if (panelView != null) {
      root = panelView.getRootView();
    }
    if (root != null) {
      root = root.findViewById(CoreViewIds.TOOLBAR);
    }
    if (root != null) {
      // Resets the toolbar offset applied while the keyboard was shown.
      root.setTranslationY(0);
    }
  }

  @Override
  public boolean onEditorAction(TextView tv, int actionId, KeyEvent kv) {
    // Any action from the editor closes the panel through the menu state and is consumed by
    // returning true.
    getStateHandler().getStateModel(UiStateMenu.class).closeToolPanel(false);
    return true;
  }

  @Override
  public void onGlobalLayout() {
    if (panelView != null) {
      // Window area currently visible, which shrinks when the soft keyboard is open.
      Rect windowVisibleRect = ViewBounds.getVisibleWindowRect(panelView.getRootView());

      int[] loc = new int[2];
      panelView.getLocationOnScreen(loc);
      if (loc[1] < windowVisibleRect.top) {
        loc[1] += windowVisibleRect.top;
      }

      if (textEditor != null && toolbarView != null && contentView != null) {
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        // Example: a visible height of 1200 and a toolbar of 150 give the content area 1050.
        layoutParams.height = windowVisibleRect.height() - toolbarView.getHeight();
        contentView.invalidate();

        // toolbar
        float topToolBar = ViewBounds.getScreenTop(toolbarView);
        float botToolBar = topToolBar + toolbarView.getHeight();

        // Example: a toolbar bottom of 1800 under a visible bottom of 1200 lifts it by 600; a
        // toolbar already inside the area is not moved.
        float toolbarCorrect = Math.max(0, botToolBar - windowVisibleRect.bottom);
        toolbarView.setTranslationY(-toolbarCorrect);

        // Narrows the visible rect by the toolbar's moved band, since the color list and line
        // count below read its bottom and height.
        RectUtils.excludeVerticalRange(windowVisibleRect,
            topToolBar + toolbarView.getTranslationY(),
            botToolBar + toolbarView.getTranslationY());

        // color list
        float topColorList = ViewBounds.getScreenTop(colorList);
        float botColorList = topColorList + colorList.getHeight();

        // Same lift as for the toolbar, measured against the narrowed rect.
        float listCorrect = Math.max(0, botColorList - windowVisibleRect.bottom);
        colorList.setTranslationY(-listCorrect);

        RectUtils.excludeVerticalRange(windowVisibleRect,
            topColorList + colorList.getTranslationY(),
            botColorList + colorList.getTranslationY());

        // edittext

        float topContent = ViewBounds.getScreenTop(contentView);

        // When the toolbar sits in the upper half, the content is pushed down to start below it,
        // never pulled up.
        if (topToolBar < windowVisibleRect.centerY()) {
          contentView.setTranslationY(Math.max(0, botToolBar - topContent));
        }

        // Example: (1050 - 150) / 60 px line height gives 15 lines, with at least one; setting the
        // lines only on change avoids asking for a new layout on every pass.
        final int maxLines = (int) Math.max(1, (windowVisibleRect.height() - toolbarView.getHeight()) / textMeasurer.getLineHeight());
        if (maxLines != textEditor.getMaxLines()) {
          textEditor.setMinLines(maxLines);
          textEditor.setMaxLines(maxLines);
        }
      }

      // The rect goes back to the pool and must not be used after this.
      RectRecycler.recycle(windowVisibleRect);
    }
  }
}
