package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Keep;
import androidx.fragment.app.FragmentManager;

import inflater.ViewInflater;
import ly.img.android.Feature;
import ly.img.android.pesdk.backend.model.constant.LicenseGuard;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.activity.EditorActivity;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;

/**
 * Base for a tool panel. It builds its view once, attaches it to a parent, runs the show and exit
 * animations, and saves history settings at a computed level. Equality and hash code depend only
 * on the concrete class, so two instances of one panel class count as the same tool.
 */
public abstract class AbstractToolPanel {

    /**
     * This values can force a tool history level.
     * If a tool panel set this to USE_PARENT_HISTORY, it will saved the state to the same level as the parent tool.
     * If a tool panel set this to HIGHER_THEN_CHILD_HISTORY, it will saved the state to the +1 level as the parent tool.
     */
    protected static final int USE_PARENT_HISTORY = -1;
    /**
     * Both sentinels are negative, so any non-negative value from getHistoryLevel() is used
     * directly as an absolute level.
     */
    protected static final int HIGHER_THEN_CHILD_HISTORY = -2;

    /**
     * This runs during the base constructor, before subclass fields are assigned, so an override
     * of getHistoryLevel() must not depend on subclass state.
     */
    protected int toolHistoryLevel = getHistoryLevel();

    /**
     * Default Duration for showing and hiding a tool panel.
     */
    protected static final int ANIMATION_DURATION = 300; //ms

    protected ToolView toolView;
    protected ViewGroup parentView;

    protected float uiDensity;


    private final StateHandler stateHandler;
    private boolean isActivated = false;

    private EditorShowState showState;
    private boolean isInitiated = false;
    private Animator currentAnimator;

    protected final Class<? extends Settings>[] historySettings;

    @Keep
    public AbstractToolPanel(StateHandler stateHandler) {
        this.stateHandler = stateHandler;
        showState = stateHandler.getStateModel(EditorShowState.class);

        // This overridable method is called from the constructor. A null result becomes an empty
        // array, so historySettings is never null after construction.
        Class<? extends Settings>[] settings = getHistorySettings();
        if (settings != null) {
            historySettings = settings;
        } else {
            historySettings = new Class[0];
        }
    }

    /**
     * This calculate the level in witch we touch the config
     *
     * @return The level.
     */
    private int calculatedHistoryLevel() {
        // Resolves the sentinels against the parent chain. If the parent resolves to 1,
        // HIGHER_THEN_CHILD_HISTORY gives 2 and USE_PARENT_HISTORY gives 1. Other values are
        // returned unchanged.
        int level = getHistoryLevel();

        switch (level) {
            case HIGHER_THEN_CHILD_HISTORY:
                return parentHistoryLevel() + 1;
            case USE_PARENT_HISTORY:
                return parentHistoryLevel();
            default:
                return level;
        }
    }

    /**
     * Recurses through the panel held by this panel's menu entry. Without an entry the result is
     * 0, so a default panel with no entry resolves to level 1.
     */
    private int parentHistoryLevel() {
        UiStateMenu menuState = stateHandler.getStateModel(UiStateMenu.class);
        UiStateMenu.ToolEntry toolEntry = menuState.getToolEntry(this);

        if (toolEntry != null && toolEntry.panel != this) {
            AbstractToolPanel parentPanel = toolEntry.panel;
            return parentPanel.calculatedHistoryLevel();
        }
        return 0;
    }


    /**
     * This method will called before the panel is attached to the view hierarchy.
     * You can do something like loading information in the background, or reset a current state.
     *
     * @param context The current context.
     * @param view    The saved views form the current resource
     */
    protected void preAttach(Context context, View view) {
    }

    /**
     * This is similar to the method {@link AbstractToolPanel#onAttached(Context, View)},
     * it is called right after it, once the panel is set up.
     */
    public void refresh() {
        // Override this
    }

    /**
     * This method will called after the panel is attached to the view hierarchy.
     * You can do something like loading information in the background or reset the current state.
     *
     * @param context The currentContext
     * @param view    The currentView.
     */
    protected void onAttached(Context context, View view) {
        // OVERRIDE THIS
    }

    /**
     * This class passes -1 when the panel should no longer report any overlap with the stage.
     */
    public void updateStageOverlapping(int newStageOverlapping) {
        if (showState != null) {
            showState.setStageOverlapping(newStageOverlapping);
        }
    }

    /**
     * The steps run in a fixed order: hide, onAttached, save the initial state, mark initiated,
     * refresh, then post again to show and animate. Posting lets both hooks and the show animator
     * see measured sizes.
     */
    protected final void callAttached(final Context context, final View view) {
        // Will called by a ToolView after attached to a layout
        // Some time after the view is attached, the layout do some calculation.
        // On method onAttached you get always a view with non size.
        // so post a runnable to the post queue to get the view instead with a correct size.
        view.post(new Runnable() {
            @Override
            public void run() {
                // Hide the view until the show animation starts.
                view.setVisibility(View.GONE);
                // Only call this after the views are layed out

                AbstractToolPanel.this.onAttached(context, view);

                // Saved after onAttached, so the snapshot includes anything onAttached set up.
                saveInitialState();

                // Set before refresh(), so isInitiated() is already true during refresh.
                // onBeforeDetach only plays an exit animation once this flag is set.
                isInitiated = true;

                AbstractToolPanel.this.refresh();

                view.post(new Runnable() {
                    @Override
                    public void run() {
                        // Clear a current animator
                        if (currentAnimator != null) {
                            // Cancels an exit animation that may still be running from an earlier
                            // detach, so it does not fight the show animation.
                            currentAnimator.cancel();
                        }
                        view.setVisibility(View.VISIBLE);
                        // Posted again, so the show animator gets a laid out view.
                        Animator showAnimator = createShowAnimator(view);
                        showAnimator.start();
                        currentAnimator = showAnimator;


                        if (AbstractToolPanel.this.stateHandler != null) {
                            AbstractToolPanel.this.stateHandler.onToolShown(AbstractToolPanel.this);
                        }
                    }
                });
            }
        });
    }

    /**
     * This method is called after the panel is detach form the view hierarchy.
     */
    public void onDetach() {
        // OVERRIDE THIS
    }

    public void onDetachPrevented(Boolean terminatingCanDetach) {
        // OVERRIDE THIS
    }

    /**
     * @return the delay before the panel view is removed.
     */
    protected int onBeforeDetach(View currentView, boolean revert) {
        // Returns the delay, in ms, before the view is removed. With the default exit animator
        // this is ANIMATION_DURATION, 300.
        if (!revert) {
            saveEndState();
        } else {
            revertChanges();
        }
        // Runs after the save or revert, so the history level is reset last.
        resetLevelHistory();
        updateStageOverlapping(-1);
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }

        // If the panel is detached before the posted setup ran, there is no laid-out view to
        // animate out.
        if (isInitiated) {
            // Exceptions from the exit animator are printed and swallowed, so detaching still goes
            // ahead.
            try {
                currentAnimator = createExitAnimator(currentView);
                currentAnimator.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Reset so that the next attach runs initialization again.
        isInitiated = false;

        return currentAnimator != null ? (int) currentAnimator.getDuration() : 0;
    }

    /**
     * This is like onDestroy() for a panel where all async task should stopped and the panel it self
     * shouldn't listed anymore on the system.
     */
    public final void detach(boolean revert) {

        // Does nothing unless the panel is attached and activated, so a repeated detach is a
        // no-op.
        if (isAttached()) {
            if (stateHandler != null) {
                AbstractToolPanel.this.stateHandler.onToolHidden(AbstractToolPanel.this);
            }

            // Cleared before the delayed removal. If attach() runs again during the exit
            // animation, it sets the flag back to true and the view stays in its parent.
            isActivated = false;
            if (parentView != null) {
                // The delay argument calls onBeforeDetach(), so the save or revert and the exit
                // animation start before the removal is scheduled.
                toolView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (parentView != null && !isActivated) {
                            parentView.removeView(toolView);
                        }
                        if (!isActivated) {
                            parentView = null;
                            toolView = null;
                        }
                    }
                }, onBeforeDetach(toolView, revert));
            }
            // Runs immediately, not after the exit animation has finished.
            onDetach();
        }
    }

    /**
     * This method return a new created new or the a current view of an Panels.
     *
     * @param parent the parentView where a new View will add
     * @return the current or new created view.
     */
    public final View attach(final ViewGroup parent) {
        if (!allowedByLicense()) {
            LicenseGuard.checkFeature(feature());
        }

        // Cached so subclasses can convert dp values without a Context.
        uiDensity = parent.getResources().getDisplayMetrics().density;

        isActivated = true;
        parentView = parent;
        // The view is reused across attaches. It is recreated only after onDetachedFromWindow
        // clears toolView.
        ToolView view = toolView;
        if (view == null) {
            Context context = parent.getContext();
            // Building the ToolView inflates the layout, which leads to callAttached through
            // onInflated.
            view = new ToolView(this, context, getLayoutResource());
            toolView = view;
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            view.setLayoutParams(layoutParams);
        }

        // Removed from any old parent first, because Android's addView throws for a view that
        // already has a parent.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }

        parent.addView(view);
        // INVISIBLE still takes part in layout, so the view is measured before the posted setup
        // runs.
        view.setVisibility(View.INVISIBLE);

        return view;
    }

    @Override
    public String toString() {
        return getClass().getName();
    }

    /**
     * Create a show animation that is used at the start of the panel.
     *
     * @param currentView the view that must be animate.
     * @return the animation animator
     */
    protected abstract Animator createShowAnimator(View currentView);

    protected abstract Animator createExitAnimator(View currentView);

    /**
     * Get the layout resource to inflate while initiate the panel.
     *
     * @return the layout resourceId.
     */
    protected abstract int getLayoutResource();

    /**
     * Called when the panel view is detached from the window.
     */
    protected abstract void onDetached();

    @Override
    public int hashCode() {
        return getClass().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null && getClass() == obj.getClass();
    }

    public EditorActivity getActivity() {
        // Only valid while toolView is set; it throws once the view has been released.
        return (EditorActivity) toolView.getContext();
    }

    /**
     * Return the current tool is cancelable or not.
     * If it true the back button and the cancel button works.
     * Else both task skip this tool.
     *
     * @return cancelable or not
     */
    public boolean isCancelable() {
        return true;
    }

    /**
     * @return the tool can be detached or not.
     */
    public boolean canDetach() {
        return true;
    }

    /**
     * Return the current tool is acceptable or not.
     * If it true then the current tool can confirm an marked as done.
     * This makes only sense if {@link AbstractToolPanel#isCancelable()} return true.
     *
     * @return acceptable or not
     */
    public boolean isAcceptable() {
        return true;
    }

    public boolean isAttached() {
        return toolView != null && isActivated;
    }

    /**
     * This method return true if the panel is created and initialized,
     * so on completed {@link AbstractToolPanel#onAttached(Context, View)}
     * and {@link AbstractToolPanel#refresh()}
     * <p>
     * This method will be set true, shortly before the show animation called.
     *
     * @return the panel is initiated
     */
    public boolean isInitiated() {
        // False whenever there is no view, whatever the flag says.
        return toolView != null && isInitiated;
    }

    @Deprecated
    public boolean isInited() {
        return isInitiated();
    }

    public boolean isReady() {
        return isAttached() && isInitiated();
    }

    /**
     * @return the current view that is holds the menu view. Can return null if there is no view.
     */
    public View getPanelView() {
        return toolView;
    }

    /**
     * Return the feature id of the specific tool.
     * The feature id is used to check if this feature is provide by the liscence or
     * if this tool id can be used.
     *
     * @return feature id
     */
    public Feature feature() {
        // null means no license check; allowedByLicense() then returns true.
        return null;
    }

    /**
     * This tells the History Level used to store local parts about the {@link Settings}
     *
     * @return The History Level to store state
     */
    protected int getHistoryLevel() {
        // By default a panel saves one level above its parent.
        return HIGHER_THEN_CHILD_HISTORY;
    }

    /**
     * The settings that are saved and restored by the history of this panel.
     *
     * @return the array of settings what reseted by {@link #revertChanges()}.
     */
    protected Class<? extends Settings>[] getHistorySettings() {
        return new Class[0];
    }


    /*
    ------------
    | HISTORY |
    ------------
     */

    /**
     * Only resets the history level, if that panel can handle the history
     */
    protected final void resetLevelHistory() {
        // Uses the level captured at construction. Panels that share the parent level leave the
        // history level alone.
        if (toolHistoryLevel != USE_PARENT_HISTORY) {
            getHistoryState().setLevel(calculatedHistoryLevel());
        }
    }

    /**
     * Save the initial state. Called after {@link #onAttached(Context, View)}.
     */
    protected void saveInitialState() {
        if (toolHistoryLevel != USE_PARENT_HISTORY) {
            int level = calculatedHistoryLevel();
            // Stored one slot below the resolved level, so level 0 has no slot. For example, a
            // panel resolving to 1 saves into slot 0.
            if (level >= 1) {
                getHistoryState().saveInitialSettings(level - 1, historySettings);
            }
        }
    }

    /**
     * Save the final state. Must be called from {@link #onBeforeDetach(View, boolean)}.
     */
    protected void saveEndState() {
        if (historySettings == null) {
            return;
        }
        if (toolHistoryLevel != USE_PARENT_HISTORY) {
            int level = calculatedHistoryLevel();
            if (level >= 1) {
                // Writes to the same slot as saveInitialState(), replacing the initial snapshot
                // with the end state.
                getHistoryState().saveSettings(level - 1, historySettings);
            }
        }
    }

    /**
     * Revert all changes in the current history layer.
     * If you call this function several times it not make an effect if no change occurs.
     * This is called automatically when {@link #detach(boolean)} is called with revert.
     */
    public void revertChanges() {
        revertToInitialState();
    }

    /**
     * Revert all changes back to the initial state on tool start.
     */
    protected void revertToInitialState() {
        if (historySettings == null) {
            return;
        }
        if (toolHistoryLevel != USE_PARENT_HISTORY) {
            int level = calculatedHistoryLevel();
            // Uses the resolved level itself, not level - 1, and applies no lower bound.
            getHistoryState().revertToLevel(level);
        }
    }

    /**
     * Use this method to save the {@link #getHistorySettings()}.
     * this will used to get back a specific state with {@link #redoLocalState()}.
     *
     * @see #getHistorySettings()
     * @see #redoLocalState()
     * @see #undoLocalState()
     */
    public void saveLocalState() {
        // Uses the resolved level itself, unlike the initial and end saves, and does not check for
        // USE_PARENT_HISTORY.
        getHistoryState().saveSettings(calculatedHistoryLevel(), historySettings);
    }


    /**
     * Restore the previous saved state from {@link #undoLocalState()} or use origin call {@link #saveLocalState()}
     *
     * @see #getHistorySettings()
     * @see #saveLocalState()
     * @see #undoLocalState()
     */
    public void redoLocalState() {
        getHistoryState().redo(calculatedHistoryLevel());
    }

    /**
     * Undo the last changes. But also return a saved or restored version if exist.
     *
     * @see #getHistorySettings()
     * @see #saveLocalState()
     * @see #redoLocalState()
     */
    public void undoLocalState() {
        int level = calculatedHistoryLevel();
        HistoryState historyState = getHistoryState();
        // Restores the settings first, then steps the history back, both at the same level.
        historyState.restoreSettings(level, historySettings);
        historyState.undo(level);
    }

    protected HistoryState getHistoryState() {
        return stateHandler.getStateModel(HistoryState.class);
    }

    /*
    -------------------
    | SHORTCUT METHOD |
    -------------------
     */
    public AssetConfig getConfig() {
        return stateHandler.getStateModel(AssetConfig.class);
    }

    public FragmentManager getSupportFragmentManager() {
        return getActivity().getSupportFragmentManager();
    }

    public final boolean allowedByLicense() {
        if (feature() == null) {
            return true;
        }
        return stateHandler.isFeatureAllowed(feature());
    }

    public StateHandler getStateHandler() {
        return stateHandler;
    }

    /**
     * Container that inflates the panel layout into itself. onInflated hands the inflated view
     * back so the panel can set it up.
     */
    @SuppressLint("ViewConstructor")
    public static class ToolView extends RelativeLayout implements ViewInflater.InflateCallback {

        private final AbstractToolPanel panel;

        public ToolView(AbstractToolPanel panel, Context context, int layoutResource) {
            super(context);
            this.panel = panel;
            new ViewInflater(EditorActivity.getInstance(getContext())).inflate(layoutResource, this, this);
        }

        @Override
        public void onInflated(View currentView, int layoutResource, ViewGroup viewParent) {
            // preAttach sees the inflated view before it is added. callAttached receives this
            // ToolView, not the inflated child.
            panel.preAttach(getContext(), currentView);
            viewParent.addView(currentView);
            panel.callAttached(getContext(), this);
        }

        public AbstractToolPanel getPanel() {
            return panel;
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            panel.onDetached();

            // Releasing both references makes the next attach() create and inflate a new ToolView.
            panel.toolView = null;
            panel.parentView = null;
        }
    }
}
