/*
 * Lets the user pick a focus mode from a horizontal option list and tune its intensity with a
 * slider, writing both into the shared FocusSettings model. The constructor fetches FocusSettings
 * and UiConfigFocus. onAttached switches the settings into edit mode, sets up the slider and the
 * adapter, and shows or hides the slider to match the current mode. Item clicks change the mode
 * and animate the slider in or out, and slider moves write the intensity and notify listeners.
 * onBeforeDetach ends edit mode and onDetached drops the slider listener. The show and exit
 * animators read optionList's height, so they rely on onAttached having assigned it.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import androidx.annotation.Keep;

import resources.LayoutIds;
import resources.ViewIds;

import java.util.ArrayList;

import lists.ListViewResIds;

import ly.img.android.pesdk.backend.model.state.FocusSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.OptionAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigFocus;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.FocusOption;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.SeekSlider;
import ly.img.android.pesdk.utils.ViewAnimatorListener;

import animation.ViewArrayAnimatorListener;

/**
 * Panel to select and edit a FocusOption.
 */
public class FocusToolPanel extends AbstractToolPanel implements SeekSlider.OnSeekBarChangeListener, OptionAdapter.ItemClickListener<FocusOption> {

    private static final int layoutResource = LayoutIds.panel;

    private UiConfigFocus config;
    private FocusSettings settings;
    private SeekSlider seekSlider;
    private HorizontalListView optionList;

    /**
     * Constructs a focus tool panel
     *
     * @param stateHandler The state handler of the editor
     */
    @Keep
    public FocusToolPanel(final StateHandler stateHandler) {
        super(stateHandler);

        // Both models are looked up once here and kept for the panel's lifetime; every later read
        // and write goes through these references.
        settings = stateHandler.getSettingsModel(FocusSettings.class);
        config = stateHandler.getSettingsModel(UiConfigFocus.class);
    }

    @Override
    protected Animator createExitAnimator(View tool) {
        // Fades the panel out while sliding it down by the option list's current height, so that
        // list must already be laid out.
        AnimatorSet anim = new AnimatorSet();
        anim.playTogether(
                ObjectAnimator.ofFloat(tool, "alpha", 1.0f, 0.0f),
                ObjectAnimator.ofFloat(tool, "translationY", 0, optionList.getHeight())
        );
        anim.addListener(new ViewAnimatorListener(tool));
        anim.setDuration(300);
        return anim;
    }

    /**
     * Create the options this tool will show
     *
     * @return the new list of the options in this panel
     */
    protected ArrayList<FocusOption> createOptionList() {
        return config.getOptionList();
    }

    @Override
    protected Animator createShowAnimator(View tool) {
        AnimatorSet anim = new AnimatorSet();
        anim.playTogether(
                ObjectAnimator.ofFloat(tool, "alpha", 0.0f, 1.0f),
                ObjectAnimator.ofFloat(tool, "translationY", optionList.getHeight(), 0)
        );
        anim.addListener(new ViewAnimatorListener(tool));
        // Skips the animation (duration 0) when the menu's current tool id is "imgly_tool_focus",
        // so the panel appears at once; otherwise it animates over 300 ms.
        anim.setDuration("imgly_tool_focus".equals(getStateHandler().getStateModel(UiStateMenu.class).getCurrentToolId()) ? 0 : 300);
        return anim;
    }

    @Override
    public void onItemClick(FocusOption item) {
        settings.setFocusMode(item.getFocusMode());
        // Visibility is derived from the mode read back from settings, and quickEnter is false so
        // the slider reacts without the start delay.
        setSeekBarVisibility(settings.getFocusMode() != FocusSettings.Mode.NO_FOCUS, false);
    }

    @Override
    protected Class<? extends Settings>[] getHistorySettings() {
        // Only FocusSettings is listed, so only focus changes made in this panel are tracked for
        // history.
        return new Class[]{FocusSettings.class};
    }

    @Override
    protected int getLayoutResource() {
        return layoutResource;
    }

    @Override
    protected void onAttached(Context context, View tool) {
        super.onAttached(context, tool);

        // Paired with onBeforeDetach, which sets edit mode back to false.
        settings.setInEditMode(true);

        seekSlider = tool.findViewById(ViewIds.seekBar);
        // With no focus the slider starts fully transparent, and the post defers the offset until
        // after layout, when getHeight returns the measured height instead of zero.
        if (settings.getFocusMode() == FocusSettings.Mode.NO_FOCUS) {
            seekSlider.setAlpha(0f);
            seekSlider.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            seekSlider.setTranslationY(seekSlider.getHeight());
                        }
                    }
            );
        }
        seekSlider.setMin(0);
        seekSlider.setMax(1);
        seekSlider.setSteps(200);
        seekSlider.setValue(settings.getIntensity());
        seekSlider.setOnSeekBarChangeListener(this);

        optionList = tool.findViewById(ListViewResIds.optionList);
        final OptionAdapter adapter = new OptionAdapter();
        ArrayList<FocusOption> options = createOptionList();
        FocusOption selectedOption = null;
        // The loop does not break, so with duplicate modes the last match is selected; if nothing
        // matches, the selection stays null.
        for (FocusOption option : options) {
            if (option.getFocusMode() == settings.getFocusMode()) {
                selectedOption = option;
            }
        }
        adapter.setList(options);
        adapter.setOnItemClickListener(this);
        adapter.setSelection(selectedOption);

        optionList.setAdapter(adapter);

        // quickEnter is true here, so the slider animation waits 300 ms before starting.
        setSeekBarVisibility(FocusSettings.Mode.NO_FOCUS != settings.getFocusMode(), true);
    }

    @Override
    protected int onBeforeDetach(View tool, boolean toolChanges) {
        settings.setInEditMode(false);

        return super.onBeforeDetach(tool, toolChanges);
    }

    @Override
    protected void onDetached() {
        // Guards against a panel whose slider was never assigned.
        if (seekSlider != null) {
            seekSlider.setOnSeekBarChangeListener(null);
        }
    }

    @Override
    public void onOnSeekBarThumbLeaved(SeekSlider seekSlider, float value) {

    }

    @Override
    public void onOnSeekBarValueChange(SeekSlider seekSlider, float value) {
        settings.setIntensity(value);
        // The intensity is stored first so that observers notified here read the new value.
        settings.notifyChange();
    }

    /**
     * Animate the visibility of the SeekBar to the target
     *
     * @param visible    The target visibility
     * @param quickEnter If true, the animation starts after a delay
     */
    protected void setSeekBarVisibility(boolean visible, boolean quickEnter) {
        // Animating from the current alpha and translation lets a reversal mid-animation continue
        // smoothly instead of jumping.
        AnimatorSet anim = new AnimatorSet();
        anim.playTogether(
                ObjectAnimator.ofFloat(seekSlider, "alpha", seekSlider.getAlpha(), visible ? 1.0f : 0.0f),
                ObjectAnimator.ofFloat(seekSlider, "translationY", seekSlider.getTranslationY(), visible ? 0 : seekSlider.getHeight())
        );

        if (visible) {
            int[] point = new int[2];
            seekSlider.getLocationOnScreen(point);
            // Subtracting translationY gives the slider's resting top on screen; for example,
            // screen y 1500 with translationY 100 passes 1400, and a hidden slider passes -1
            // instead.
            updateStageOverlapping((int) (point[1] - seekSlider.getTranslationY()));
        } else {
            updateStageOverlapping(-1);
        }

        anim.addListener(new ViewArrayAnimatorListener(new View[]{seekSlider}));

        if (quickEnter) {
            anim.setStartDelay(300);
        }

        anim.setDuration(300);
        anim.start();
    }
}
