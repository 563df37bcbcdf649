/*
 * Lets the user restyle the currently selected text design layer through two horizontal lists, one
 * of text designs and one of quick options. onAttached builds both adapters, caches the selected
 * layer and highlights its design. Design clicks replace the layer's design and reseed it.
 * Quick-option clicks dispatch by option id to invert, bring to front, delete, undo, redo or open
 * the tool menu. The history and layer-order callbacks keep the undo, redo and bring-to-front
 * toggles enabled or disabled, and edits are recorded through saveLocalState or saveEndState over
 * LayerListSettings.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import androidx.annotation.Keep;

import java.util.ArrayList;

import ly.img.android.pesdk.backend.model.state.AbsLayerSettings;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.TextDesignLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.text_design.layout.TextDesign;
import ly.img.android.pesdk.ui.adapter.OptionAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigTextDesign;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.model.state.UiStateTextDesign;
import ly.img.android.pesdk.ui.panels.item.OptionItem;
import ly.img.android.pesdk.ui.panels.item.TextDesignInvertOption;
import ly.img.android.pesdk.ui.panels.item.TextDesignItem;
import ly.img.android.pesdk.ui.panels.item.ToggleOption;
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.utils.ViewAnimatorListener;

import coreres.CoreViewIds;
import textdesignres.Layouts;
import textdesignres.ViewIds;

public class TextDesignOptionToolPanel extends AbstractToolPanel {
  private static final int layoutResource = Layouts.TEXT_DESIGN_OPTION_TOOL_PANEL;

  /**
   * These initializers run after the super constructor returns, so they rely on getStateHandler()
   * already giving back the handler passed in.
   */
  private LayerListSettings layerListSettings = getStateHandler().getSettingsModel(LayerListSettings.class);
  private UiConfigTextDesign configTextDesign = getStateHandler().getSettingsModel(UiConfigTextDesign.class);

  private HorizontalListView designList;
  private HorizontalListView quickOptionList;
  private ArrayList<OptionItem> quickOptions;
  private OptionAdapter quickOptionAdapter;
  private DataSourceIdItemList<TextDesignItem> textDesignItems;
  private OptionAdapter designAdapter;
  /**
   * Cached selection, set only in onAttached and refresh; toggleInvert acts on this cache, while
   * most other actions re-read the live selection.
   */
  private TextDesignLayerSettings textDesignSettings;
  private UiStateTextDesign uiStateTextDesign = getStateHandler().getStateModel(UiStateTextDesign.class);
  private AssetConfig assetConfig = getStateHandler().getSettingsModel(AssetConfig.class);

  @Keep
  public TextDesignOptionToolPanel(StateHandler stateHandler) {
    super(stateHandler);
  }

  /**
   * Does nothing unless the current selection is a text design layer; otherwise the move is
   * recorded as one local history step.
   */
  public void bringStickerToFront() {
    TextDesignLayerSettings tds = getSelectedTextDesignSettings();

    if (tds != null) {
      layerListSettings.bringLayerToFront(tds);

      saveLocalState();
    }
  }

  public void changeQuickOptionVisibility(UiStateMenu stateCheck) {
    if (quickOptionList != null) {
      // INVISIBLE rather than GONE keeps the list's layout space while another panel is current.
      quickOptionList.setVisibility(stateCheck.getCurrentPanel() == this ? View.VISIBLE : View.INVISIBLE);
    }
  }

  @Override
  protected Animator createExitAnimator(final View view) {
    AnimatorSet am = new AnimatorSet();
    // Slides the view down by the design list's height while fading it out, over 300 ms.
    am.playTogether(ObjectAnimator.ofFloat(view, "alpha", 1f, 0f),
        ObjectAnimator.ofFloat(view, "translationY", 0f, designList.getHeight()));
    am.addListener(new ViewAnimatorListener(view));
    am.setDuration(300);
    return am;
  }

  /**
   * Overridable hook; the default takes the quick options from the text design UI config.
   */
  protected ArrayList<OptionItem> createQuickOptionList() {
    return configTextDesign.getQuickOptionList();
  }

  @Override
  protected Animator createShowAnimator(final View view) {
    AnimatorSet am = new AnimatorSet();
    // Animates the two lists found in onAttached rather than the passed view, each rising from an
    // offset equal to its own height.
    am.playTogether(ObjectAnimator.ofFloat(designList, "alpha", 0f, 1f),
        ObjectAnimator.ofFloat(quickOptionList, "alpha", 0f, 1f),
        ObjectAnimator.ofFloat(designList, "translationY", designList.getHeight(), 0f),
        ObjectAnimator.ofFloat(quickOptionList, "translationY", quickOptionList.getHeight(), 0f));
    am.addListener(new ViewAnimatorListener(designList, quickOptionList));
    am.setDuration(300);

    return am;
  }

  public void openToolMenu() {
    // Opens the main tool under the same id that openTextEdit opens as a sub tool.
    getMenuState().openMainTool("imgly_tool_text_design");
  }

  @SuppressWarnings("unchecked")
  @Override
  protected Class<? extends Settings>[] getHistorySettings() {
    // Only layer list changes form this panel's history, so undo and redo here restore layer
    // state.
    return new Class[] { LayerListSettings.class };
  }

  @Override
  protected int getLayoutResource() {
    return layoutResource;
  }

  protected UiStateMenu getMenuState() {
    return getStateHandler().getStateModel(UiStateMenu.class);
  }

  /**
   * Removes the selected layer only when it is a text design, then records the removal with
   * saveEndState.
   */
  public void deleteSticker() {
    TextDesignLayerSettings textDesignSettings = getSelectedTextDesignSettings();
    if (textDesignSettings != null) {
      layerListSettings.removeLayer(textDesignSettings);
      saveEndState();
    }
  }

  public TextDesignLayerSettings getSelectedTextDesignSettings() {
    AbsLayerSettings als = layerListSettings.getSelected();
    // Gives null both when nothing is selected and when another kind of layer is selected.
    return als instanceof TextDesignLayerSettings ? (TextDesignLayerSettings) als : null;
  }

  public void toggleInvert(TextDesignInvertOption option) {
    // Flips the cached layer's flag and copies the result into the option, then invalidates only
    // that item so its shown state matches the layer.
    textDesignSettings.setInverted(!textDesignSettings.isInverted());
    option.setInverted(textDesignSettings.isInverted());
    quickOptionAdapter.invalidateItem(option);
  }

  @Override
  protected void onAttached(Context context, View rootView) {
    super.onAttached(context, rootView);
    textDesignItems = configTextDesign.getTextDesignList();
    designList = (HorizontalListView) rootView.findViewById(CoreViewIds.OPTION_LIST);
    quickOptionList = (HorizontalListView) rootView.findViewById(ViewIds.QUICK_OPTION_LIST);

    designAdapter = new OptionAdapter();
    // Adapter data must be set before setSelection, which looks items up in textDesignItems and
    // selects them in designAdapter.
    designAdapter.setData(textDesignItems);
    designAdapter.setOnItemClickListener(new TextDesignItemClickListener());

    // If the selection is not a text design, the cache keeps whatever an earlier attach or refresh
    // stored.
    if (layerListSettings.getSelected() instanceof TextDesignLayerSettings) {
      textDesignSettings = (TextDesignLayerSettings) layerListSettings.getSelected();
    }

    setSelection();

    if (quickOptionList != null) {
      quickOptions = createQuickOptionList();

      quickOptionAdapter = new OptionAdapter();
      quickOptionAdapter.setData(quickOptions);
      quickOptionAdapter.setOnItemClickListener(new OptionItemClickListener());
      quickOptionList.setAdapter(quickOptionAdapter);

      // Aligns each invert option with the layer's current inverted flag so the list opens in the
      // right state.
      for (OptionItem item : quickOptions) {
        if (item instanceof TextDesignInvertOption) {
          ((TextDesignInvertOption) item).setInverted(textDesignSettings.isInverted());
        }
      }
    }
    if (designList != null) {
      designList.setAdapter(designAdapter);
    }
  }

  @Override
  protected int onBeforeDetach(View view, boolean immediately) {
    // Takes the selected layer out of edit mode before the base class handles the detach.
    AbsLayerSettings selectedSettings = getSelectedTextDesignSettings();
    if (selectedSettings != null) {
      selectedSettings.setInEditMode(false);
    }

    return super.onBeforeDetach(view, immediately);
  }

  @Override
  protected void onDetached() {
  }

  protected void onDoubleTapped() {
    // Ignored while detached; commits the end state before switching to the text editing sub tool.
    if (isAttached()) {
      saveEndState();
      openTextEdit();
    }
  }

  protected void onHistoryChanged(HistoryState newState) {
    if (quickOptions != null) {
      for (OptionItem item : quickOptions) {
        if (item instanceof ToggleOption) {
          ToggleOption toggleOption = (ToggleOption) item;

          // 4: redo, 3: undo
          if (toggleOption.getOptionId() == 4 || toggleOption.getOptionId() == 3) {
            // Example: an undo toggle (id 3) is enabled when newState.hasUndoState(1) is true,
            // meaning at least one undo step exists.
            boolean value = (toggleOption.getOptionId() == 4 && newState.hasRedoState(1))
                || (toggleOption.getOptionId() == 3 && newState.hasUndoState(1));
            toggleOption.setEnabled(value);
          }

          // Every toggle option is redrawn, including those whose enabled state did not change
          // here.
          quickOptionAdapter.invalidateItem(toggleOption);
        }
      }
    }
  }

  protected void onLayerOrderChange() {
    if (quickOptions != null) {
      for (OptionItem item : quickOptions) {
        if (item instanceof ToggleOption) {
          ToggleOption toggleOption = (ToggleOption) item;

          // 1: bring to front
          if (toggleOption.getOptionId() == 1) {
            // Bring to front is disabled once the selected layer is already the top layer.
            toggleOption.setEnabled(!layerListSettings.isTopLayer(layerListSettings.getSelected()));
          }

          quickOptionAdapter.invalidateItem(toggleOption);
        }
      }
    }
  }

  protected void openTextEdit() {
    getMenuState().openSubTool("imgly_tool_text_design");
  }

  @Override
  public void refresh() {
    // A selection of any other type leaves the cache and list selection unchanged.
    if (layerListSettings.getSelected() instanceof TextDesignLayerSettings) {
      textDesignSettings = (TextDesignLayerSettings) layerListSettings.getSelected();
      setSelection();
    }
  }

  void saveHistoryOnTouchEnd(UiStateMenu stateCheck) {
    // Compares exact classes, so a subclass panel must be the current tool's panel class for
    // touches to be saved.
    if (stateCheck.getCurrentTool().panelClass == this.getClass()) {
      saveLocalState();
    }
  }

  protected void setSelection() {
    if (textDesignSettings != null) {
      // The layer's asset id is used as the key into the design list; the item found is then
      // selected and scrolled into view at once.
      String designName = textDesignSettings.getStickerConfig().getAssetId();
      TextDesignItem item = textDesignItems.findById(designName);
      designAdapter.setSelection(item);
      designList.scrollItemToVisibleAreaInstantly(item);
    }
  }

  public class OptionItemClickListener implements OptionAdapter.ItemClickListener<OptionItem> {
    @Override
    public void onItemClick(OptionItem item) {
      // Ids outside 0 to 5 fall through and do nothing; id 0 assumes the item is a
      // TextDesignInvertOption.
      switch (item.getOptionId()) {
        case 0: // invert
          toggleInvert((TextDesignInvertOption) item);
          break;
        case 1: // bring to front
          bringStickerToFront();
          break;
        case 2: // delete
          deleteSticker();
          break;
        case 3: // undo
          undoLocalState();
          break;
        case 4: // redo
          redoLocalState();
          break;
        case 5: // show menu
          openToolMenu();
          break;
      }
    }
  }

  public class TextDesignItemClickListener implements OptionAdapter.ItemClickListener<TextDesignItem> {
    @Override
    public void onItemClick(TextDesignItem optionItem) {
      // Reads the live selection, and resolves the design from the asset map of registered text
      // designs; both must exist before anything changes.
      TextDesignLayerSettings textDesignSettings = getSelectedTextDesignSettings();
      TextDesign textDesign = optionItem.getTextDesign(assetConfig.getAssetMap(TextDesign.class));
      if (textDesignSettings != null && textDesign != null) {
        // Storing the id in UI state lets TextDesignToolPanel create later new layers with this
        // same design.
        uiStateTextDesign.setTextDesignId(textDesign.getId());
        textDesignSettings.setStickerConfig(textDesign);
        // A fresh nanoTime seed on each pick means choosing the same design again still gives the
        // layer a new seed.
        textDesignSettings.setSeed(System.nanoTime());

        saveLocalState();
      }
    }
  }
}
