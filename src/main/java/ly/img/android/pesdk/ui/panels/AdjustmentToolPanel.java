/*
 * Drives the color adjustment tool: a horizontal list of adjustment options, an optional quick
 * list with undo and redo entries, and one shared seek slider. Picking an option stores its id in
 * currentSeekMode, and updateSeekBar reads the matching value from ColorAdjustmentSettings, maps
 * it into the slider range of -1 to 1 and animates the slider in or out. Dragging the slider runs
 * the inverse mapping in onOnSeekBarValueChange and writes the result back to the same settings
 * object. Releasing the thumb saves a local history step, which the undo and redo quick options
 * step through via the base class history methods.
 */
package ly.img.android.pesdk.ui.panels;

import adjustment.LayoutResIds;
import adjustment.ViewResIds;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.Keep;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import common.ListViewResIds;
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.OptionAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigAdjustment;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.AdjustOption;
import ly.img.android.pesdk.ui.panels.item.OptionItem;
import ly.img.android.pesdk.ui.panels.item.ToggleOption;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.SeekSlider;
import ly.img.android.pesdk.utils.ViewAnimatorListener;

import animators.ViewArrayAnimatorListener;

/**
 * Receives both the slider callbacks and the item clicks of the main adjustment list; the quick
 * list gets its own listener class.
 */
public class AdjustmentToolPanel extends AbstractToolPanel implements SeekSlider.OnSeekBarChangeListener,
        OptionAdapter.ItemClickListener<AdjustOption> {
    /**
     * Compared with the menu's selected tool id in createShowAnimator to decide whether the show
     * animation runs.
     */
    public static final String TOOL_ID = "imgly_tool_adjustment";
    /**
     * Option ids are matched against getOptionId() of list items; undo and redo only come from the
     * quick list, none and reset hide the slider, and the rest each select one slider mode.
     */
    public static final int OPTION_UNDO = 0;
    public static final int OPTION_REDO = 1;
    public static final int OPTION_NONE = 2;
    public static final int OPTION_GAMMA = 3;
    public static final int OPTION_CLARITY = 4;
    public static final int OPTION_CONTRAST = 5;
    public static final int OPTION_SATURATION = 6;
    public static final int OPTION_BRIGHTNESS = 7;
    public static final int OPTION_TEMPERATURE = 8;
    public static final int OPTION_HIGHLIGHT = 9;
    public static final int OPTION_EXPOSURE = 10;
    public static final int OPTION_SHADOW = 11;
    public static final int OPTION_BLACKS = 12;
    public static final int OPTION_WHITES = 13;
    public static final int OPTION_RESET = 14;
    public static final int OPTION_SHARPNESS = 15;

    private static final int LAYOUT = LayoutResIds.adjustmentPanel;
    private HorizontalListView listView;
    private RecyclerView quickOptionListView;
    private ColorAdjustmentSettings colorAdjustmentSettings;
    private OptionAdapter adjustmentListAdapter;
    private OptionAdapter quickListAdapter;
    private SeekSlider seekBar;
    /**
     * Kept on the panel object rather than the view, so a later onAttached can reselect the option
     * that was active before.
     */
    private int currentSeekMode = OPTION_NONE;
    /**
     * Stays null when the layout has no quick option list, which makes onHistoryButtonStateChanged
     * a no-op.
     */
    private ArrayList<OptionItem> quickOptionList;

    private UiConfigAdjustment uiConfig;

    @Keep
    public AdjustmentToolPanel(StateHandler stateHandler) {
        super(stateHandler);
        // Fetched once here; every slider change and every updateSeekBar read goes through this
        // same instance.
        colorAdjustmentSettings = stateHandler.getSettings(ColorAdjustmentSettings.class);
        uiConfig = stateHandler.getStateModel(UiConfigAdjustment.class);
    }

    @Override
    protected Animator createExitAnimator(final View currentView) {
        // Fades out and slides down by the list height; it reads listView, so it relies on
        // onAttached having run first.
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(currentView, "alpha", 1, 0),
                ObjectAnimator.ofFloat(currentView, "translationY", 0, listView.getHeight())
        );
        set.addListener(new ViewAnimatorListener(currentView));
        set.setDuration(ANIMATION_DURATION);
        return set;
    }

    protected ArrayList<AdjustOption> createOptionList() {
        return uiConfig.getAdjustOptions();
    }

    protected ArrayList<OptionItem> createQuickOptionList() {
        return uiConfig.getQuickOptions();
    }

    @Override
    protected Animator createShowAnimator(final View currentView) {
        AnimatorSet set = new AnimatorSet();

        set.playTogether(
                ObjectAnimator.ofFloat(currentView, "alpha", 0, 1),
                ObjectAnimator.ofFloat(currentView, "translationY", listView.getHeight(), 0)
        );
        set.addListener(new ViewAnimatorListener(currentView));
        // Duration is 0 when the menu's selected tool id equals TOOL_ID, otherwise
        // ANIMATION_DURATION.
        set.setDuration(TOOL_ID.equals(getStateHandler().getStateModel(UiStateMenu.class)
                .getSelectedToolId()) ? 0 : ANIMATION_DURATION);

        return set;
    }

    @Override
    protected Class<? extends Settings>[] getHistorySettings() {
        return new Class[]{ColorAdjustmentSettings.class};
    }

    @Override
    protected int getLayoutResource() {
        return LAYOUT;
    }

    @Override
    protected void onAttached(Context context, View view) {
        super.onAttached(context, view);

        listView = view.findViewById(ListViewResIds.optionList);
        adjustmentListAdapter = new OptionAdapter();
        // The same list is used below to find the index of a previously selected option.
        List<AdjustOption> adjustOptions = createOptionList();
        adjustmentListAdapter.setItems(adjustOptions);
        adjustmentListAdapter.setOnItemClickListener(this);
        listView.setAdapter(adjustmentListAdapter);

        quickOptionListView = view.findViewById(ViewResIds.quickOptionList);
        // The quick option list is optional in the layout; without it quickListAdapter and
        // quickOptionList remain null.
        if (quickOptionListView != null) {
            quickListAdapter = new OptionAdapter();
            quickOptionList = createQuickOptionList();
            quickListAdapter.setItems(quickOptionList);
            quickListAdapter.setOnItemClickListener(new QuickOptionClickListener());
            quickOptionListView.setAdapter(quickListAdapter);
        }


        seekBar = view.findViewById(ViewResIds.seekBar);
        // The slider starts invisible; the posted runnable runs after layout so getHeight returns
        // a measured value and both the slider and quick list can be pushed down by exactly that
        // height.
        seekBar.setAlpha(0);
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.post(new Runnable() {
            @Override
            public void run() {
                seekBar.setAlpha(0);
                seekBar.setTranslationY(seekBar.getHeight());
                if (quickOptionListView != null) {
                    quickOptionListView.setTranslationY(seekBar.getHeight());
                }
            }
        });

        // Restores a slider mode left from an earlier attach: the first option whose id matches is
        // selected, scrolled to, and the slider is shown with its current value. None and reset
        // are skipped because they have no slider value.
        if (currentSeekMode != AdjustmentToolPanel.OPTION_NONE && currentSeekMode != OPTION_RESET) {
            for (int i = 0; i < adjustOptions.size(); i++) {
                AdjustOption option = adjustOptions.get(i);
                if (option.getOptionId() == currentSeekMode) {
                    adjustmentListAdapter.setSelectedOption(option);
                    listView.scrollToPosition(i);
                    updateSeekBar();
                    break;
                }
            }
        }
    }


    @Override
    protected void onDetached() {
        // Removing the listener keeps late slider events from writing into the settings after the
        // view is gone.
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(null);
        }
    }

    protected void onHistoryButtonStateChanged(HistoryState historyState) {
        if (quickOptionList != null) {
            for (OptionItem item : quickOptionList) {
                if (item instanceof ToggleOption) {
                    ToggleOption option = (ToggleOption) item;
                    // History level 1 is checked for both buttons; a button is toggled on when a
                    // step in that direction is available, then its row is refreshed.
                    boolean toggled = (option.getOptionId() == AdjustmentToolPanel.OPTION_REDO && historyState.canRedo(1))
                            || (option.getOptionId() == AdjustmentToolPanel.OPTION_UNDO && historyState.canUndo(1));
                    option.setToggled(toggled);
                    quickListAdapter.updateOption(option);
                }
            }
        }
    }

    /**
     * Each thumb release becomes one undo step at the panel's calculated history level.
     */
    @Override
    public void onOnSeekBarThumbLeaved(SeekSlider sliderView, float value) {
        // Saves the local state. So we can redo or undo this
        saveLocalState();
    }

    @Override
    public void onOnSeekBarValueChange(SeekSlider sliderView, float value) {
        // Converts the slider value to the model value per mode. Contrast doubles only positive
        // values: 0.5 becomes 1.0, while -0.5 stays -0.5. Shadow always doubles: 0.3 becomes 0.6.
        // Gamma is centered on 1: 0.5 becomes 1.5 and -1 becomes 0.5, so gamma spans 0.5 to 2.
        // Modes without a case, such as reset, change nothing.
        switch (currentSeekMode) {
            case AdjustmentToolPanel.OPTION_NONE:
                break;
            case AdjustmentToolPanel.OPTION_CLARITY:
                colorAdjustmentSettings.setClarity(value);
                break;
            case AdjustmentToolPanel.OPTION_CONTRAST:
                colorAdjustmentSettings.setContrast(value > 0 ? 2 * value : value);
                break;
            case AdjustmentToolPanel.OPTION_SATURATION:
                colorAdjustmentSettings.setSaturation(value);
                break;
            case AdjustmentToolPanel.OPTION_BRIGHTNESS:
                colorAdjustmentSettings.setBrightness(value);
                break;
            case AdjustmentToolPanel.OPTION_TEMPERATURE:
                colorAdjustmentSettings.setTemperature(value);
                break;
            case AdjustmentToolPanel.OPTION_HIGHLIGHT:
                colorAdjustmentSettings.setHighlight(value);
                break;
            case AdjustmentToolPanel.OPTION_EXPOSURE:
                colorAdjustmentSettings.setExposure(value);
                break;
            case AdjustmentToolPanel.OPTION_SHADOW:
                colorAdjustmentSettings.setShadow(2 * value);
                break;
            case AdjustmentToolPanel.OPTION_BLACKS:
                colorAdjustmentSettings.setBlacks(value);
                break;
            case AdjustmentToolPanel.OPTION_WHITES:
                colorAdjustmentSettings.setWhites(value);
                break;
            case AdjustmentToolPanel.OPTION_GAMMA:
                colorAdjustmentSettings.setGamma(value > 0 ? value + 1 : 1 + (value * 0.5f));
                break;
            case AdjustmentToolPanel.OPTION_SHARPNESS:
                colorAdjustmentSettings.setSharpness(value);
                break;
        }
    }

    /**
     * Inverse of the mapping in onOnSeekBarValueChange, so the thumb lands where the stored value
     * belongs. None and reset save a local state and hide the slider; any id without a case, such
     * as undo or redo, throws.
     */
    protected void updateSeekBar() {
        float newValue = 0;
        boolean visible = true;

        switch (currentSeekMode) {
            case AdjustmentToolPanel.OPTION_NONE:
            case AdjustmentToolPanel.OPTION_RESET:
                saveLocalState();
                visible = false;
                break;
            case AdjustmentToolPanel.OPTION_CLARITY:
                seekBar.setSnapValue(0f);
                newValue = colorAdjustmentSettings.getClarity();
                break;
            case AdjustmentToolPanel.OPTION_CONTRAST:
                seekBar.setSnapValue(0f);
                newValue = colorAdjustmentSettings.getContrast();
                // Contrast 1.0 maps back to 0.5; negative contrast is unchanged.
                newValue = newValue > 0 ? newValue / 2 : newValue;
                break;
            case AdjustmentToolPanel.OPTION_SATURATION:
                seekBar.setSnapValue(0f);
                newValue = colorAdjustmentSettings.getSaturation();
                break;
            case AdjustmentToolPanel.OPTION_BRIGHTNESS:
                seekBar.setSnapValue(0f);
                newValue = colorAdjustmentSettings.getBrightness();
                break;
            case AdjustmentToolPanel.OPTION_TEMPERATURE:
                seekBar.setSnapValue(0f);
                newValue = colorAdjustmentSettings.getTemperature();
                break;
            case AdjustmentToolPanel.OPTION_HIGHLIGHT:
                seekBar.setSnapValue(0f);
                newValue = colorAdjustmentSettings.getHighlight();
                break;
            case AdjustmentToolPanel.OPTION_EXPOSURE:
                seekBar.setSnapValue(0f);
                newValue = colorAdjustmentSettings.getExposure();
                break;
            case AdjustmentToolPanel.OPTION_SHADOW:
                seekBar.setSnapValue(0f);
                newValue = colorAdjustmentSettings.getShadow() / 2;
                break;
            case AdjustmentToolPanel.OPTION_BLACKS:
                seekBar.setSnapValue(0f);
                newValue = colorAdjustmentSettings.getBlacks();
                break;
            case AdjustmentToolPanel.OPTION_WHITES:
                seekBar.setSnapValue(0f);
                newValue = colorAdjustmentSettings.getWhites();
                break;
            case AdjustmentToolPanel.OPTION_GAMMA:
                seekBar.setSnapValue(0f);
                // Gamma 1.5 gives 0.5; gamma 0.5 gives -0.5, divided by 0.5 to reach -1.
                newValue = colorAdjustmentSettings.getGamma() - 1;
                newValue = newValue > 0 ? newValue : newValue / 0.5f;
                break;
            case AdjustmentToolPanel.OPTION_SHARPNESS:
                seekBar.setSnapValue(0f);
                newValue = colorAdjustmentSettings.getSharpness();
                break;
            default:
                throw new RuntimeException("Unsupported SeekMode " + currentSeekMode);
        }

        // The percentage is read before changing steps and bounds and written back after, so
        // re-setting the range does not move the thumb from its visual position.
        float percentageProgress = seekBar.getPercentageProgress();
        seekBar.setSteps(1024);
        // This should be the same as the min bound of the model
        seekBar.setMin(-1);
        // This should be the same as the max bound of the model
        seekBar.setMax(1);
        seekBar.setPercentageProgress(percentageProgress);


        // Animates the value from the current thumb value to newValue, while alpha and translation
        // go to shown or hidden in the same set.
        AnimatorSet set = new AnimatorSet();

        set.playTogether(
                ObjectAnimator.ofFloat(seekBar, "value", seekBar.getValue(), newValue),
                ObjectAnimator.ofFloat(seekBar, "alpha", seekBar.getAlpha(), visible ? 1
                        : 0),
                ObjectAnimator.ofFloat(seekBar, "translationY", seekBar.getTranslationY(), visible ? 0
                        : seekBar.getHeight())
        );
        // The quick list starts from the slider's current translation, not its own, so both end up
        // moving in step.
        if (quickOptionListView != null) {
            set.play(ObjectAnimator.ofFloat(quickOptionListView, "translationY",
                    seekBar.getTranslationY(),
                    visible ? 0 : seekBar.getHeight()));
        }

        // The stage overlap is the slider's resting top on screen: with a screen y of 1500 and a
        // translation of 120, the value passed is 1380. Hiding passes -1.
        if (visible) {
            int[] location = new int[2];
            seekBar.getLocationOnScreen(location);
            updateStageOverlapping((int) (location[1] - seekBar.getTranslationY()));
        } else {
            updateStageOverlapping(-1);
        }

        set.addListener(new ViewArrayAnimatorListener(seekBar));
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.setDuration(ANIMATION_DURATION);
        set.start();
    }

    @Override
    public void onItemClick(AdjustOption item) {
        // Reset clears the settings and the selection, then falls through to the toggle logic
        // below: the mode becomes reset, or none if reset was already active, and either way
        // updateSeekBar hides the slider and saves a local state.
        if (item.getOptionId() == AdjustmentToolPanel.OPTION_RESET) {
            colorAdjustmentSettings.reset();
            adjustmentListAdapter.setSelectedOption(null);
        }

        // Tapping the option that is already active deselects it and hides the slider.
        boolean unselect = currentSeekMode == item.getOptionId();

        currentSeekMode = unselect ? AdjustmentToolPanel.OPTION_NONE : item.getOptionId();
        if (unselect) {
            adjustmentListAdapter.setSelectedOption(null);
        }
        updateSeekBar();
    }

    /**
     * Handles quick list taps; only the undo and redo ids do anything, other items are ignored.
     */
    protected class QuickOptionClickListener implements OptionAdapter.ItemClickListener<OptionItem> {

        @Override
        public void onItemClick(OptionItem item) {
            switch (item.getOptionId()) {
                case OPTION_UNDO:
                    // Restores the saved settings at the calculated level and then moves the
                    // history back one step there.
                    undoLocalState();
                    break;
                case OPTION_REDO:
                    redoLocalState();
                    break;
            }
        }
    }
}
