/*
 * Shows the editing controls for the active frame: an option row, a row of quick options (undo,
 * redo and a layer-order toggle) and a slider that edits either frame width or frame opacity.
 * Clicks on either row come into onItemClick, which toggles the shared mode field between NONE,
 * WIDTH and OPACITY and then calls updateSeekSlider. updateSeekSlider gives the slider the range
 * and value for that mode and animates it and the quick option row in or out. Slider drags write
 * into FrameSettings according to mode, and releasing the thumb saves a local history step.
 * onHistoryChanged and onLayerOrderChange keep the enabled state of the quick options current.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import androidx.annotation.Keep;

import coreui.CommonIds;
import frametool.SeekBarMode;
import frameui.FrameIds;
import frameui.FrameLayouts;

import java.util.ArrayList;

import ly.img.android.pesdk.backend.model.state.FrameSettings;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.OptionAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigFrame;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.OptionItem;
import ly.img.android.pesdk.ui.panels.item.ToggleOption;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.SeekSlider;
import ly.img.android.pesdk.utils.DataSourceArrayList;
import ly.img.android.pesdk.utils.ViewAnimatorListener;

/**
 * Tool panel that shows the frame options and the quick options in two {@link HorizontalListView}s,
 * together with a {@link SeekSlider} to change the frame width or opacity.
 */
public class FrameOptionToolPanel extends AbstractToolPanel implements OptionAdapter.ItemClickListener<OptionItem>,
  SeekSlider.OnSeekBarChangeListener {
  private static final int layoutResource = FrameLayouts.frameOptionToolPanel;

  private FrameSettings frameSettings;
  private UiConfigFrame uiConfigFrame;
  private LayerListSettings layerListSettings;

  private ArrayList<OptionItem> optionItems;
  private ArrayList<OptionItem> quickOptionItems;
  private SeekSlider seekSlider;
  private HorizontalListView optionView;

  private OptionAdapter optionAdapter;
  private OptionAdapter quickOptionAdapter;
  private HorizontalListView quickOptionView;
  /**
   * Current slider target; it is not reset on attach, so a panel that is attached again reopens
   * the slider for the same mode.
   */
  private SeekBarMode mode = SeekBarMode.NONE;

  /**
   * Slider animation that is still running, kept so the next updateSeekSlider call can cancel it
   * before starting a new one.
   */
  private AnimatorSet modeAnimator = null;


  /**
   * Default constructor
   *
   * @param stateHandler the current {@link StateHandler}
   */
  @Keep
  public FrameOptionToolPanel(StateHandler stateHandler) {
    super(stateHandler);
    frameSettings = getStateHandler().getSettingsModel(FrameSettings.class);
    this.uiConfigFrame = stateHandler.getStateModel(ly.img.android.pesdk.ui.model.state.UiConfigFrame.class);
    layerListSettings = getStateHandler().getSettingsModel(LayerListSettings.class);
  }

  /**
   * Clicking the active mode again closes the slider: WIDTH followed by WIDTH gives NONE. Calling
   * this with NONE always ends in NONE.
   */
  private void toggleMode(SeekBarMode mode) {
    if (this.mode == mode) {
      this.mode = SeekBarMode.NONE;
    } else {
      this.mode = mode;
    }
    updateSeekSlider();
  }

  /**
   * This method handles the visibility of {@link #quickOptionView}
   *
   * @param state the menu state holding the currently visible {@link AbstractToolPanel}
   */
  public void changeQuickOptionVisibility(UiStateMenu state) {
    // Does nothing before onAttached has found the view; the quick options are visible only while
    // this panel is the current tool.
    if (quickOptionView != null) {
      if (state.getCurrentTool() != this) {
        quickOptionView.setVisibility(View.INVISIBLE);
      } else {
        quickOptionView.setVisibility(View.VISIBLE);
      }
    }
  }

  @Override
  protected Animator createExitAnimator(View view) {
    // create translation and alpha animation
    AnimatorSet set = new AnimatorSet();
    // Fades the panel out while sliding it down by the height of the option row, over 300 ms.
    set.playTogether(
      ObjectAnimator.ofFloat(view, "alpha", 1, 0),
      ObjectAnimator.ofFloat(view, "translationY", 0, optionView.getHeight()));
    set.addListener(
      new ViewAnimatorListener(view));
    set.setDuration(300);
    return set;
  }

  /**
   * Creates the option list out of {@link FrameOptionToolPanel#uiConfigFrame} to
   * fill the first {@link HorizontalListView}. The width option is left out if the frame width is fixed.
   *
   * @return the new option list
   */
  @SuppressWarnings("ConstantConditions")
  protected ArrayList<OptionItem> createOptionList() {
    // When the frame width is fixed, the first item with option id 3 (width) is removed, and the
    // loop stops right after the removal so it never keeps iterating over the changed list.
    DataSourceArrayList<OptionItem> optionList = new DataSourceArrayList<>(uiConfigFrame.getOptionList2());

    if (frameSettings.getFrameConfig().isWidthFixed()) {
      for (OptionItem item : optionList) {
        // width option
        if (item.getOptionId() == 3) {
          optionList.remove(item);
          break;
        }
      }
    }

    return optionList;
  }

  /**
   * Creates the quick option list out of {@link FrameOptionToolPanel#uiConfigFrame} to
   * fill the second {@link HorizontalListView}
   *
   * @return the new quick option list
   */
  protected ArrayList<OptionItem> createQuickOptionList() {
    return uiConfigFrame.getQuickOptionsList2();
  }


  @Override
  protected Animator createShowAnimator(final View view) {
    // create translation and alpha animation
    final AnimatorSet set = new AnimatorSet();
    // Both rows fade in, and only the option row slides up from its own height to zero.
    ObjectAnimator optionViewAlpha = ObjectAnimator.ofFloat(optionView, "alpha", 0, 1);
    ObjectAnimator quickOptionViewAlpha = ObjectAnimator.ofFloat(quickOptionView, "alpha", 0, 1);
    ObjectAnimator optionViewTransition = ObjectAnimator
      .ofFloat(optionView, "translationY", optionView.getHeight(), 0);

    set.playTogether(optionViewAlpha, quickOptionViewAlpha, optionViewTransition);

    set.addListener(
      new ViewAnimatorListener(optionView, quickOptionView));
    set.setDuration(300);
    return set;
  }

  /**
   * Get the current frame opacity.
   *
   * @return the frame opacity, or positive infinity if there are no frame settings
   */
  public float getOpacity() {
    // Positive infinity stands in for the value when there are no frame settings, so callers can
    // tell it apart from a real opacity.
    return frameSettings != null ? frameSettings.getFrameOpacity() : Float.POSITIVE_INFINITY;
  }

  /**
   * Get the current frame width.
   *
   * @return the frame width, or positive infinity if there are no frame settings
   */
  public float getWidth() {
    return frameSettings != null ? frameSettings.getFrameWidth() : Float.POSITIVE_INFINITY;
  }

  @Override
  protected int getHistoryLevel() {
    return 1;
  }

  @SuppressWarnings("unchecked")
  @Override
  protected Class<? extends Settings>[] getHistorySettings() {
    // History level 1 and these two settings classes back undoLocalState and redoLocalState;
    // onHistoryChanged asks for redo and undo states at the same level.
    return new Class[]{
      FrameSettings.class,
      LayerListSettings.class
    };
  }

  @Override
  protected int getLayoutResource() {
    return layoutResource;
  }

  /**
   * Opens the frame replacement tool.
   */
  public void openReplacementMenu() {
    getStateHandler().getStateModel(UiStateMenu.class).openTool("imgly_tool_frame_replacement");
  }

  public void setOpacity(float opacity) {
    if (frameSettings != null) {
      frameSettings.setFrameOpacity(opacity);
    }
  }

  public void setWidth(float width) {
    if (frameSettings != null) {
      frameSettings.setFrameWidth(width);
    }
  }

  /**
   * Picks the target value for the mode: current opacity, current width, or 0 for NONE. It then
   * either animates the range and value into place or sets them at once before fading, and finally
   * reports the slider's resting top edge for stage overlap.
   */
  protected void updateSeekSlider() {
    if (seekSlider != null) {
      final float sliderValue;
      switch (mode) {
        case OPACITY:
          sliderValue = getOpacity();
          break;
        case WIDTH:
          sliderValue = getWidth();
          break;
        case NONE:
          sliderValue = 0;
          break;
        default:
          throw new RuntimeException("Unhandled SeekBar mode");
      }

      final boolean visible = mode != SeekBarMode.NONE;

      if (modeAnimator != null) {
        modeAnimator.cancel();
        modeAnimator = null;
      }

      AnimatorSet animatorSet = new AnimatorSet();

      // The range and value animate only when the slider is already showing (alpha above 0.01) and
      // the value, min or max differs by more than 0.1, for example switching from WIDTH to
      // OPACITY. When the slider opens from hidden, the range is set directly and only the fade
      // and slide run.
      if (visible && seekSlider.getAlpha() > 0.01f &&
        (Math.abs(seekSlider.getValue() - sliderValue) > 0.1f ||
          Math.abs(seekSlider.getMin() - mode.min) > 0.1f ||
          Math.abs(seekSlider.getMax() - mode.max) > 0.1f)) {

        animatorSet.playTogether(
          ObjectAnimator.ofFloat(seekSlider, "min",
            seekSlider.getMin(), mode.min),
          ObjectAnimator.ofFloat(seekSlider, "max",
            seekSlider.getMax(), mode.max),
          ObjectAnimator.ofFloat(seekSlider, "value",
            seekSlider.getValue(), sliderValue),
          ObjectAnimator.ofFloat(seekSlider, "alpha",
            seekSlider.getAlpha(), visible ? 1 : 0),
          ObjectAnimator.ofFloat(seekSlider, "translationY",
            seekSlider.getTranslationY(), visible ? 0 : seekSlider.getHeight()),
          ObjectAnimator.ofFloat(quickOptionView, "translationY",
            seekSlider.getTranslationY(), visible ? 0 : seekSlider.getHeight()));
      } else {
        // With NONE the range and value are left as they are, so the slider fades out without its
        // contents jumping.
        if (mode != SeekBarMode.NONE) {
          seekSlider.setMin(mode.min);
          seekSlider.setMax(mode.max);
          seekSlider.setValue(sliderValue);
        }
        animatorSet.playTogether(
          ObjectAnimator.ofFloat(seekSlider, "alpha",
            seekSlider.getAlpha(), visible ? 1 : 0),
          ObjectAnimator.ofFloat(seekSlider, "translationY",
            seekSlider.getTranslationY(), visible ? 0 : seekSlider.getHeight()),
          ObjectAnimator.ofFloat(quickOptionView, "translationY",
            seekSlider.getTranslationY(), visible ? 0 : seekSlider.getHeight()));
      }


      animatorSet.addListener(new Animator.AnimatorListener() {
        boolean cancelled = false;

        @Override
        public void onAnimationStart(Animator animation) {
          seekSlider.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
          // Once an animation has been cancelled by a newer updateSeekSlider call, it no longer
          // touches visibility or value, which leaves the newer animation in control. A finished
          // fade-out hides the view, and the value is set again to the exact target.
          if (!cancelled) {
            seekSlider.setVisibility(seekSlider.getAlpha() == 0 ? View.INVISIBLE : View.VISIBLE);
            seekSlider.setValue(sliderValue);
          }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
          cancelled = true;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
      });
      animatorSet.setDuration(300);
      modeAnimator = animatorSet;
      animatorSet.start();

      if (visible) {
        // Subtracting the current translation gives the slider's screen top at its resting
        // position, even while it is still sliding in; -1 is passed when it is hidden.
        int[] lc = new int[2];
        seekSlider.getLocationOnScreen(lc);

        updateStageOverlapping((int) (lc[1] - seekSlider.getTranslationY()));
      } else {
        updateStageOverlapping(-1);
      }
    }
  }

  @Override
  protected void onAttached(Context context, View view) {
    super.onAttached(context, view);

    seekSlider = (SeekSlider) view.findViewById(FrameIds.seekSlider);
    optionView = (HorizontalListView) view.findViewById(CommonIds.optionList);
    quickOptionView = (HorizontalListView) view.findViewById(FrameIds.quickOptionList);

    // Edit mode is turned on for the whole time the panel is attached and turned off in
    // onBeforeDetach. With no frame chosen, the replacement tool opens immediately.
    frameSettings.setInEditMode(true);
    if ("imgly_frame_none".equals(frameSettings.getFrameConfig().getId())) {
      getStateHandler().getStateModel(UiStateMenu.class).openTool("imgly_tool_frame_replacement");
    }

    // Init the SeekBars
    if (seekSlider != null) {
      seekSlider.setOnSeekBarChangeListener(this);
      // Starts the slider at range -1 to 1 with 100 steps, fully transparent and pushed down by
      // its own height; the quick option row is pushed down by the same amount so the two stay
      // aligned.
      seekSlider.setMinMax(-1, 1);
      seekSlider.setSteps(100);
      seekSlider.setAlpha(0f);
      seekSlider.setTranslationY(seekSlider.getHeight());
      quickOptionView.setTranslationY(seekSlider.getHeight());
    }

    optionAdapter = new OptionAdapter();
    this.optionItems = createOptionList();
    optionAdapter.setData(this.optionItems);
    optionAdapter.setOnItemClickListener(this);
    optionView.setAdapter(optionAdapter);

    quickOptionAdapter = new OptionAdapter();
    this.quickOptionItems = createQuickOptionList();
    quickOptionAdapter.setData(quickOptionItems);
    quickOptionAdapter.setOnItemClickListener(this);
    quickOptionView.setAdapter(quickOptionAdapter);

    // Restores a mode that survived from an earlier attach: the slider is shown again and the
    // option whose id equals mode.id is selected.
    if (mode != SeekBarMode.NONE) {
      updateSeekSlider();
      for (OptionItem optionItem : optionItems) {
        if (optionItem.getOptionId() == mode.id) {
          optionAdapter.setSelection(optionItem);
          break;
        }
      }
    }
  }

  @Override
  protected int onBeforeDetach(View view, boolean animated) {
    frameSettings.setInEditMode(false);
    return super.onBeforeDetach(view, animated);
  }

  @Override
  protected void onDetached() {
  }

  protected void onHistoryChanged(HistoryState state) {
    if (quickOptionItems != null) {
      for (OptionItem optionItemRaw : quickOptionItems) {
        if (optionItemRaw instanceof ToggleOption) {
          ToggleOption optionItem = (ToggleOption) optionItemRaw;
          // Set enabled status of redo (1) and undo (2)
          if (optionItem.getOptionId() == 1 ||
            optionItem.getOptionId() == 2) {
            // Redo (id 1) is enabled only when a redo state exists at level 1, and undo (id 2)
            // only when an undo state exists at level 1. Every ToggleOption is invalidated so the
            // row redraws.
            optionItem.setEnabled(
              optionItem.getOptionId() == 1 && state.hasRedoState(1) ||
                optionItem.getOptionId() == 2 && state.hasUndoState(1)
            );
          }

          quickOptionAdapter.invalidateItem(optionItem);
        }
      }
    }
  }

  protected void onLayerOrderChange() {
    if (quickOptionItems != null) {
      for (OptionItem optionItemRaw : quickOptionItems) {
        if (optionItemRaw instanceof ToggleOption) {
          ToggleOption optionItem = (ToggleOption) optionItemRaw;
          // Set enabled status

          if (optionItem.getOptionId() == 0) {
            // Option id 0 is disabled while the selected layer is already the top layer.
            optionItem.setEnabled(!layerListSettings.isTopLayer(layerListSettings.getSelectedLayer()));
          }

          quickOptionAdapter.invalidateItem(optionItem);
        }
      }
    }
  }

  @Override
  public void onOnSeekBarThumbLeaved(SeekSlider view, float value) {
    // One history step is saved per thumb release rather than per value change.
    saveLocalState();
  }

  @Override
  public void onOnSeekBarValueChange(SeekSlider view, float value) {
    // The value goes to opacity or width according to mode; changes that arrive in NONE are
    // ignored.
    switch (mode) {
      case OPACITY:
        setOpacity(value);
        break;
      case WIDTH:
        setWidth(value);
        break;
      default:
    }
  }

  @Override
  public void refresh() {
    super.refresh();
    // The list is rebuilt because the width option depends on whether the current frame config has
    // a fixed width.
    this.optionItems = createOptionList();

    if (optionAdapter != null) {
      optionAdapter.setData(optionItems);
    }
  }

  @Override
  public void onItemClick(OptionItem item) {
    switch (item.getOptionId()) {
      case 3: // width
        toggleMode(SeekBarMode.WIDTH);
        // A default width greater than 0 becomes the slider's snap point; a width of 0 or less
        // clears snapping, and so does opacity.
        seekSlider.setSnapValue(
          (frameSettings.getFrameConfig().getDefaultWidth() > 0
            ? frameSettings.getFrameConfig().getDefaultWidth()
            : null)
        );
        break;
      case 4: // opacity
        toggleMode(SeekBarMode.OPACITY);
        seekSlider.setSnapValue(null);
        break;
      case 2: // undo
        undoLocalState();
        break;
      case 1: // redo
        redoLocalState();
        break;
      case 0: // reset
        frameSettings.resetFrame();
        break;
      case 5: // replacement
        openReplacementMenu();
        // Closes the slider whatever mode was active before the replacement tool opened.
        toggleMode(SeekBarMode.NONE);
        break;
      default:
        break;
    }
  }
}
