/*
 * Runs the brush editing panel. It fills a main option list and a quick option list with
 * OptionAdapters. Every click goes through onItemClick, which either sets the seek mode or runs an
 * action, and then calls updateSeekBarValues to slide the slider in or out. Slider changes are
 * written into the shared BrushSettings and fade in a preview popup, which a TimeOutTimer hides
 * again once the changes stop. Edit mode on BrushSettings is switched on in onAttached and off in
 * onBeforeDetach, and history entries are saved through saveLocalState.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.Keep;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import animation.ViewArrayAnimatorListener;
import brushresources.IdResources;
import brushresources.LayoutResources;
import ly.img.android.pesdk.backend.model.state.BrushSettings;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.OptionAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigBrush;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.BrushColorOption;
import ly.img.android.pesdk.ui.panels.item.BrushOption;
import ly.img.android.pesdk.ui.panels.item.OptionItem;
import ly.img.android.pesdk.ui.panels.item.ToggleOption;
import ly.img.android.pesdk.ui.widgets.BrushToolPreviewView;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.SeekSlider;
import ly.img.android.pesdk.utils.ViewAnimatorListener;
import ly.img.android.pesdk.utils.TimeOutTimer;
import panelresources.PanelIdResources;

/**
 * Tool panel for brush options.
 */
public class BrushToolPanel extends AbstractToolPanel
  implements OptionAdapter.ItemClickListener<OptionItem>,
  SeekSlider.SeekListener,
  TimeOutTimer.TimeOutListener<BrushToolPanel.TimeOutTag> {

  /**
   * The Tool id of this panel.
   */
  public static final String TOOL_ID = "imgly_tool_brush";
  private static final int LAYOUT = LayoutResources.panel_tool_brush;
  /**
   * Holds which brush value the slider edits, and NONE means the slider is hidden. The field is
   * not reset on attach, so onAttached can reopen the slider in the same mode.
   */
  private SeekMode currentSeekMode = SeekMode.NONE;
  private SeekSlider seekBar;
  private OptionAdapter listAdapter;
  private HorizontalListView listView;
  /**
   * Filled only in onAttached, and only when the main list view is found in the layout.
   */
  private ArrayList<BrushOption> optionList;
  private ArrayList<OptionItem> quickOptionList;
  private RecyclerView quickOptionListView;
  private OptionAdapter quickListAdapter;
  private BrushToolPreviewView brushSettingsPreviewView;
  private View brushPopup;
  private UiConfigBrush uiBrushConfig;
  private EditorShowState editorShowState;
  private LayerListSettings layerSettings;
  private BrushSettings brushSettings;
  /**
   * Created anew in each onAttached and restarted by every preview update.
   */
  private TimeOutTimer<TimeOutTag> brushPopupTimeOut;

  /**
   * Panel constructor
   */
  @Keep
  public BrushToolPanel(StateHandler stateHandler) {
    super(stateHandler);
    uiBrushConfig = stateHandler.getSettingsModel(UiConfigBrush.class);
    editorShowState = stateHandler.getStateModel(EditorShowState.class);
    layerSettings = getStateHandler().getSettingsModel(LayerListSettings.class);
    brushSettings = stateHandler.getSettingsModel(BrushSettings.class);
    // The color is reset to the configured default only when no brush layer is active, so an
    // existing layer keeps its own color.
    if (!brushSettings.hasActiveLayer()) {
      brushSettings.setBrushColor(uiBrushConfig.getDefaultBrushColor());
    }

  }

  /**
   * Bring the brush layer to front.
   */
  protected void bringLayerToFront() {
    brushSettings.bringToFront();
  }

  /**
   * Close the SeekBar slider and restore normal view.
   */
  protected void closeSeekBarSlider() {
    // The mode must be NONE before updateSeekBarValues runs, so that it takes the branch that
    // hides the slider.
    listAdapter.setSelection(null);
    currentSeekMode = SeekMode.NONE;
    updateSeekBarValues();
  }

  @Override
  protected Animator createExitAnimator(View view) {
    AnimatorSet animatorSet = new AnimatorSet();
    ObjectAnimator enter = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
    // Fades the panel out while sliding it down by the height of the option list.
    ObjectAnimator x1 = ObjectAnimator.ofFloat(view, "translationY", 0, listView.getHeight());
    animatorSet.playTogether(enter, x1);
    animatorSet.addListener(new ViewAnimatorListener(view));
    animatorSet.setDuration(300);
    return animatorSet;
  }

  /**
   * Create the {@link BrushOption} adapter list
   *
   * @return the {@link BrushOption} list
   */
  protected ArrayList<BrushOption> createOptionList() {
    return uiBrushConfig.getOptionList();
  }

  /**
   * Create the quick option adapter list
   *
   * @return the {@link OptionItem} list
   */
  protected ArrayList<OptionItem> createQuickOptionList() {
    return uiBrushConfig.getQuickOptionList();
  }

  @Override
  protected Animator createShowAnimator(View view) {
    AnimatorSet animatorSet = new AnimatorSet();
    ObjectAnimator enter = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
    ObjectAnimator x1 = ObjectAnimator.ofFloat(view, "translationY", listView.getHeight(), 0);
    animatorSet.playTogether(enter, x1);
    animatorSet.addListener(new ViewAnimatorListener(view));
    // The duration is 0 when the menu already shows this tool, so the panel appears at once;
    // otherwise it animates over 300 ms.
    animatorSet.setDuration(TOOL_ID.equals(
      getStateHandler().getStateModel(UiStateMenu.class).getCurrentToolId()) ? 0 : 300);
    return animatorSet;
  }

  /**
   * Call to clear the content of the current layer.
   */
  protected void deleteLayerContent() {
    brushSettings.getLayerContent().clear();
  }

  @Override
  protected Class<? extends Settings>[] getHistorySettings() {
    // Undo and redo in this panel cover only BrushSettings.
    return new Class[]{BrushSettings.class};
  }

  @Override
  protected int getLayoutResource() {
    return LAYOUT;
  }

  /**
   * Hide the popup brush preview
   */
  protected void hideBrushPreview() {
    // Fades out only a visible popup. The end listener sets it to GONE, which is the state
    // updateBrushPreview checks before fading it in again.
    if (brushPopup.getVisibility() == View.VISIBLE) {
      AnimatorSet animatorSet = new AnimatorSet();
      animatorSet.playTogether(
        ObjectAnimator.ofFloat(brushPopup, "alpha", brushPopup.getAlpha(), 0F));
      animatorSet.addListener(new ViewAnimatorListener(brushPopup));
      animatorSet.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          brushPopup.setVisibility(View.GONE);
        }
      });
      animatorSet.setDuration(300);
      animatorSet.start();
    }
  }

  @Override
  protected void onAttached(Context context, View view) {
    super.onAttached(context, view);
    // Edit mode stays on for as long as the panel is attached; onBeforeDetach turns it off.
    brushSettings.setEditMode(true);
    seekBar = view.findViewById(IdResources.brush_settings_slider);
    listView = view.findViewById(PanelIdResources.brush_tool_panel_list);
    brushPopup = view.findViewById(IdResources.brush_preview_popup);
    quickOptionListView = view.findViewById(IdResources.brush_settings_quick_list);
    brushSettingsPreviewView = view.findViewById(IdResources.preview_view);
    // The tag is handed back to onTimeOut when the timer fires.
    brushPopupTimeOut = new TimeOutTimer<>(TimeOutTag.BRUSH_PREVIEW_POPUP).setListener(this);

    if (brushPopup != null) {
      brushPopup.setVisibility(View.GONE);
    }

    if (seekBar != null) {
      // Starts the slider hidden, with a 0 to 100 range and a value of 100, before any mode sets
      // the real range.
      seekBar.setAlpha(0F);
      seekBar.setMin(0F);
      seekBar.setMax(100F);
      seekBar.setValue(100F);
      seekBar.setOnSeekBarChangeListener(this);
      // Runs after layout, when getHeight is known, and parks the slider and the quick list below
      // their resting place by the slider height.
      seekBar.post(() -> {
        seekBar.setAlpha(0F);
        seekBar.setTranslationY(seekBar.getHeight());
        if (quickOptionListView != null) {
          quickOptionListView.setTranslationY(seekBar.getHeight());
        }
      });
    }

    // Looks up the same view again, this time cast to HorizontalListView.
    quickOptionListView = (HorizontalListView) view.findViewById(IdResources.brush_settings_quick_list);
    if (quickOptionListView != null) {
      quickListAdapter = new OptionAdapter();
      quickOptionList = createQuickOptionList();
      quickListAdapter.setData(quickOptionList);
      quickListAdapter.setOnItemClickListener(this);
      quickOptionListView.setAdapter(quickListAdapter);
    }

    if (listView != null) {
      optionList = createOptionList();
      listAdapter = new OptionAdapter();
      listAdapter.setData(optionList);
      listAdapter.setOnItemClickListener(this);
      listView.setAdapter(listAdapter);
    }
    // Brings the color swatch in line with the current brush color.
    updateColorItem();

    // On a reattach with an open mode, this reopens the slider and highlights the option whose id
    // equals the mode id. For example, HARDNESS has id 5, which matches OPTION_HARDNESS.
    if (currentSeekMode != SeekMode.NONE) {
      updateSeekBarValues();
      for (BrushOption option : optionList) {
        if (option.getOptionId() == currentSeekMode.id) {
          listAdapter.setSelection(option);
          break;
        }
      }
    }
  }

  @Override
  protected void onDetached() {

  }

  @Override
  protected int onBeforeDetach(View view, boolean takeSnapshot) {
    // Edit mode is turned off before the base class detaches the view.
    brushSettings.setEditMode(false);
    return super.onBeforeDetach(view, takeSnapshot);
  }

  /**
   * Enables redo or undo only when at least one step exists in that direction. Every ToggleOption
   * is invalidated, not only these two, so the adapter redraws them all.
   */
  protected void onHistoryButtonStateChanged(HistoryState state) {
    if (quickOptionList != null) {
      for (OptionItem optionItem : quickOptionList) {
        if (optionItem instanceof ToggleOption) {
          ToggleOption toggleOption = ((ToggleOption) optionItem);
          if (toggleOption.getOptionId() == OPTION_REDO || toggleOption.getOptionId() == OPTION_UNDO) {
            boolean active = ((toggleOption.getOptionId() == OPTION_REDO && state.hasRedoState(1))
              || (toggleOption.getOptionId() == OPTION_UNDO && state.hasUndoState(1)));
            toggleOption.setEnabled(active);
          }
          quickListAdapter.invalidateItem(toggleOption);
        }
      }
    }
  }

  /**
   * Disables bring to front when the selected layer is already the top layer.
   */
  protected void onLayerOrderChange() {
    if (quickOptionList != null) {
      for (OptionItem optionItem : quickOptionList) {
        if (optionItem instanceof ToggleOption) {
          ToggleOption toggleOption = ((ToggleOption) optionItem);
          if (toggleOption.getOptionId() == OPTION_BRING_TO_FRONT) {
            toggleOption.setEnabled(
              !layerSettings.isTopLayer(layerSettings.getSelected()));
          }
          quickListAdapter.invalidateItem(toggleOption);
        }
      }
    }
  }

  @Override
  public void onOnSeekBarThumbLeaved(SeekSlider seekSlider, float i) {

  }

  @Override
  public void onOnSeekBarValueChange(SeekSlider seekSlider, float v) {
    // In NONE mode changes are ignored. Other values go straight into BrushSettings, in the units
    // of the range that updateSeekBarValues set.
    switch (currentSeekMode) {
      case SIZE:
        brushSettings.setBrushSize(v);
        updateBrushPreview();
        break;
      case HARDNESS:
        brushSettings.setBrushHardness(v);
        updateBrushPreview();
        break;
    }
  }

  @Override
  public void refresh() {
    super.refresh();
  }

  /**
   * Saves only when the top menu entry is this panel's class or the brush color panel, so touches
   * that end in other tools record no brush history.
   */
  void saveHistoryOnTouchEnd(UiStateMenu event) {
    // Check if it is me or the color option panel
    if (event.getCurrentStackEntry().panelClass == this.getClass() || event.getCurrentStackEntry().panelClass == ColorOptionBrushToolPanel.class) {
      saveLocalState();
    }
  }

  /**
   * Select the color option panel
   */
  protected void selectColor() {
    // Opens the tool with the id imgly_tool_brush_color.
    getStateHandler().getStateModel(UiStateMenu.class).openTool(TOOL_ID + "_color");
  }

  // ---------------------- Panel code ---------------------------

  protected void updateBrushPreview() {
    Rect visibleStageRect = editorShowState.getVisibleStageRect();
    int areaWidth = visibleStageRect.width();
    int areaHeight = visibleStageRect.height();

    // Set brush preview
    float minStageWidth = Math.min(areaWidth, areaHeight);
    float evaluatedPixelBrushSize = minStageWidth * editorShowState.getScale();
    double imageRelativeBrushSize = brushSettingsPreviewView.getRelativeContext().toRelativeSize(evaluatedPixelBrushSize);

    float viewRelativeBrushSize = (float) (brushSettings.getBrushSize() * imageRelativeBrushSize);
    brushSettingsPreviewView.setSize(viewRelativeBrushSize);
    brushSettingsPreviewView.setHardness(brushSettings.getBrushHardness());
    brushSettingsPreviewView.redraw();

    // Only a fully hidden popup is faded in, so repeated slider moves do not restart the fade.
    if (brushPopup.getVisibility() == View.GONE) {
      brushPopup.setVisibility(View.VISIBLE);
      brushPopup.setAlpha(0);

      AnimatorSet animatorSet = new AnimatorSet();
      animatorSet.playTogether(
        ObjectAnimator.ofFloat(brushPopup, "alpha", 0F, 1F));
      animatorSet.addListener(new ViewAnimatorListener(brushPopup));
      animatorSet.setDuration(300);
      animatorSet.start();
    }

    // Restarting the timer on each change keeps the popup up while dragging; onTimeOut hides it
    // after the last change.
    brushPopupTimeOut.start(1000);

  }

  protected void updateColorItem() {
    for (BrushOption option : optionList) {
      // Both the id and the type are checked before the cast, so other options with this id are
      // skipped.
      if (option.getOptionId() == OPTION_COLOR && option instanceof BrushColorOption) {
        int color = brushSettings.getBrushColor();
        ((BrushColorOption) option).setColor(color);
        listAdapter.invalidateItem(option);
      }
    }
  }

  /**
   * Animate the seek bar in an out.
   */
  protected void updateSeekBarValues() {
    // These defaults describe the hidden slider and are used when the mode is NONE.
    float max = 1;
    float progress = 0;
    float min = 0;
    boolean visible = false;
    int steps = 200;

    switch (currentSeekMode) {
      case SIZE:
        visible = true;
        steps = 120;
        Rect visibleStageRect = getStateHandler().getStateModel(EditorShowState.class).getVisibleStageRect();
        int areaWidth = visibleStageRect.width();
        int areaHeight = visibleStageRect.height();
        int minStageWidth = Math.min(areaWidth, areaHeight);
        // The lower bound is at least one pixel of the shorter stage side. For example, a 1000 px
        // side gives 0.001, which replaces a configured minimum of 0.0005.
        float sliderMin = Math.max(uiBrushConfig.getMinimumSize(), 1F / minStageWidth);
        float sliderMax = uiBrushConfig.getMaximumSize();
        min = sliderMin;
        max = sliderMax;
        progress = brushSettings.getBrushSize();
        break;
      case HARDNESS:
        visible = true;
        steps = 255;
        // Hardness never goes below 0.01, whatever the configured minimum is.
        min = Math.max(uiBrushConfig.getMinimumHardness(), 1 / 100F);
        max = uiBrushConfig.getMaximumHardness();
        progress = brushSettings.getBrushHardness();
        break;
    }

    AnimatorSet animatorSet = new AnimatorSet();
    if (visible) {
      // The thumb's percentage is kept across the range change so that it does not jump; the value
      // is then animated to the real progress.
      float percent = seekBar.getPercentageProgress();
      seekBar.setSteps(steps);
      seekBar.setMin(min);
      seekBar.setMax(max);
      seekBar.setPercentageProgress(percent);
      animatorSet.playTogether(
        ObjectAnimator.ofFloat(seekBar, "value", seekBar.getValue(), progress),
        ObjectAnimator.ofFloat(seekBar, "alpha", seekBar.getAlpha(), 1F),
        ObjectAnimator.ofFloat(seekBar, "translationY", seekBar.getTranslationY(), 0),
        ObjectAnimator.ofFloat(quickOptionListView, "translationY", seekBar.getTranslationY(), 0)
      );

      int[] xy = new int[2];
      seekBar.getLocationOnScreen(xy);
      // Subtracting the current offset gives the slider's resting top on screen, which marks where
      // the stage is overlapped. The value -1 is passed when the slider is hidden.
      float y = xy[1] - seekBar.getTranslationY();

      updateStageOverlapping((int) y);
    } else {
      animatorSet.playTogether(
        ObjectAnimator.ofFloat(seekBar, "alpha", seekBar.getAlpha(), 0F),
        ObjectAnimator.ofFloat(seekBar, "translationY", seekBar.getTranslationY(), seekBar.getHeight()),
        ObjectAnimator.ofFloat(quickOptionListView, "translationY", seekBar.getTranslationY(), seekBar.getHeight())
      );

      updateStageOverlapping(-1);
    }
    animatorSet.addListener(new ViewArrayAnimatorListener(new View[]{seekBar}));
    animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
    animatorSet.setDuration(300);
    animatorSet.start();
  }

  @Override
  public void onItemClick(OptionItem option) {
    // Clicking the open size or hardness option again closes the slider and returns early, which
    // skips the final update. Picking color sets NONE, so the slider hides while the color tool
    // opens.
    switch (option.getOptionId()) {
      case OPTION_NONE:
        break;
      case OPTION_SIZE:
        if (currentSeekMode == SeekMode.SIZE) {
          closeSeekBarSlider();
          return;
        } else {
          currentSeekMode = SeekMode.SIZE;
        }
        break;
      case OPTION_REDO:
        redoLocalState();
        break;
      case OPTION_UNDO:
        undoLocalState();
        break;
      case OPTION_COLOR:
        selectColor();
        currentSeekMode = SeekMode.NONE;
        break;
      case OPTION_HARDNESS:
        if (currentSeekMode == SeekMode.HARDNESS) {
          closeSeekBarSlider();
          return;
        } else {
          currentSeekMode = SeekMode.HARDNESS;
        }
        break;
      case OPTION_BRING_TO_FRONT:
        closeSeekBarSlider();
        bringLayerToFront();
        saveLocalState();
        break;

      case OPTION_DELETE:
        deleteLayerContent();
        saveLocalState();
        break;
    }
    // Runs for every case that does not return early, so undo, redo and delete keep the current
    // slider mode.
    updateSeekBarValues();
  }

  @Override
  public void onTimeOut(TimeOutTag id) {
    hideBrushPreview();
  }

  /**
   * These ids are matched against option item ids. The values 1 and 5 must stay equal to the ids
   * of SeekMode.SIZE and SeekMode.HARDNESS.
   */
  public static final int OPTION_NONE = 0;
  public static final int OPTION_SIZE = 1;
  public static final int OPTION_REDO = 2;
  public static final int OPTION_UNDO = 3;
  public static final int OPTION_COLOR = 4;
  public static final int OPTION_HARDNESS = 5;
  public static final int OPTION_BRING_TO_FRONT = 6;
  public static final int OPTION_DELETE = 7;

  private enum SeekMode {
    /**
     * Each id mirrors an option id, and onAttached uses it to reselect the matching list entry.
     */
    NONE(0), SIZE(1), HARDNESS(5);

    final int id;

    SeekMode(int optionId) {
      id = optionId;
    }
  }

  enum TimeOutTag { BRUSH_PREVIEW_POPUP }
}
