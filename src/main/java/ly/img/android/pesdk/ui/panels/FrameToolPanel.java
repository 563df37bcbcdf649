/*
 * Lists the available frames from the frame UI configuration, keeping only those that pass a
 * crop-aspect check. The aspect comes from TransformSettings on attach and again from
 * updateCropAspect. Clicking a frame resolves its asset and stores it in FrameSettings. When the
 * panel was attached with no frame active, each click also applies that frame's default width. On
 * detach, edit mode is switched off only if still no frame is chosen.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import androidx.annotation.Keep;

import coreui.CommonIds;
import frameui.FrameLayouts;

import ly.img.android.pesdk.backend.model.config.CropAspectAsset;
import ly.img.android.pesdk.backend.model.config.FrameAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.FrameSettings;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.linker.ConfigMap;
import ly.img.android.pesdk.ui.adapter.OptionAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigFrame;
import ly.img.android.pesdk.ui.panels.item.FrameItem;
import ly.img.android.pesdk.ui.utils.FilteredDataSourceIdItemList;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.utils.ViewAnimatorListener;

/**
 * Tool panel that lists the available frames, filtered to match the current crop aspect.
 */
public class FrameToolPanel extends AbstractToolPanel implements OptionAdapter.ItemClickListener<FrameItem> {
  private static final int layoutResource = FrameLayouts.frameToolPanel;

  private CropAspectAsset cropAspect;
  /**
   * Filtered view over the configured frame list, given to the adapter directly so filter changes
   * reach the shown items.
   */
  private FilteredDataSourceIdItemList<FrameItem> frameList = new FilteredDataSourceIdItemList<>();
  private HorizontalListView listView;

  private FrameSettings frameSettings;
  private AssetConfig assetConfig;
  private ConfigMap<FrameAsset> frameAssets;
  private UiConfigFrame uiConfigFrame;


  /**
   * Set on each attach: true when a frame other than "imgly_frame_none" is active. It is not
   * changed by clicks, so while the panel stays open every pick after starting from no frame
   * resets the width to that frame's default.
   */
  private boolean frameSelected = false;


  /**
   * Default constructor
   *
   * @param stateHandler the current {@link StateHandler}
   */
  @Keep
  public FrameToolPanel(StateHandler stateHandler) {
    super(stateHandler);
    frameSettings = stateHandler.getSettingsModel(FrameSettings.class);
    assetConfig = stateHandler.getSettingsModel(AssetConfig.class);
    frameAssets = assetConfig.getAssetMap(FrameAsset.class);
    uiConfigFrame = stateHandler.getStateModel(ly.img.android.pesdk.ui.model.state.UiConfigFrame.class);
  }

  @Override
  protected Animator createExitAnimator(View view) {
    // create translation and alpha animation
    AnimatorSet set = new AnimatorSet();
    set.playTogether(
      ObjectAnimator.ofFloat(view, "alpha", 1, 0),
      ObjectAnimator.ofFloat(view, "translationY", 0, listView != null ? listView.getHeight() : 0));
    set.addListener(
      new ViewAnimatorListener(view));
    set.setDuration(300);
    return set;
  }

  /**
   * A frame is kept if it fits any aspect, has a flexible size, fits the current cropAspect, or
   * uses a custom layout; any one of these is enough.
   */
  private boolean matchesCropAspect(FrameItem item) {
    FrameAsset frameAsset = item.resolveAsset(frameAssets);
    return (
      frameAsset.fitsAnyAspect() ||
        frameAsset.hasFlexibleSize() ||
        frameAsset.fitsAspect(cropAspect) ||
        frameAsset.hasCustomLayout());
  }

  /**
   * Runs the same four checks as matchesCropAspect; it is the filter that onAttached installs.
   */
  private boolean matchesCropAspectOnAttach(FrameItem item) {
    FrameAsset frameAsset = item.resolveAsset(frameAssets);
    return (
      frameAsset.fitsAnyAspect() ||
        frameAsset.hasFlexibleSize() ||
        frameAsset.fitsAspect(cropAspect) ||
        frameAsset.hasCustomLayout());
  }

  @Override
  protected Animator createShowAnimator(View view) {
    // create translation and alpha animation
    AnimatorSet set = new AnimatorSet();
    // Slides the panel up from the list height while fading it in over 300 ms; with no list view
    // the slide distance is 0.
    set.playTogether(
      ObjectAnimator.ofFloat(view, "alpha", 0, 1),
      ObjectAnimator.ofFloat(view, "translationY", listView != null ? listView.getHeight() : 0, 0));
    set.addListener(
      new ViewAnimatorListener(view));
    set.setDuration(300);
    return set;
  }

  @Override
  protected int getHistoryLevel() {
    return 1;
  }

  @SuppressWarnings("unchecked")
  @Override
  protected Class<? extends Settings>[] getHistorySettings() {
    return new Class[]{FrameSettings.class,
      LayerListSettings.class};
  }

  @Override
  protected int getLayoutResource() {
    return layoutResource;
  }

  /**
   * Takes the crop aspect of the given {@link TransformSettings} and filters the frame list
   * to match it.
   *
   * @param transformSettings the current {@link Settings} for the transformation.
   */
  protected void updateCropAspect(TransformSettings transformSettings) {
    // cropAspect is updated before the filter is set again, because the predicate reads that
    // field.
    cropAspect = transformSettings.getCropAspect();
    frameList.setFilter(this::matchesCropAspect);
  }

  @Override
  public void onItemClick(FrameItem item) {
    // The asset map is looked up anew on each click rather than taken from the frameAssets field.
    FrameAsset frame = item.resolveAsset(assetConfig.getAssetMap(FrameAsset.class));
    frameSettings.setFrameConfig(frame);

    if (!frameSelected) {
      frameSettings.setFrameWidth(frame.getDefaultWidth());
    }
  }

  @Override
  protected void onAttached(Context context, View view) {
    super.onAttached(context, view);
    listView = (HorizontalListView) view.findViewById(CommonIds.optionList);

    // The crop aspect must be read before the filter is installed, since the filter predicate uses
    // it.
    cropAspect = getStateHandler().getStateModel(TransformSettings.class).getCropAspect();

    frameList.setSource(uiConfigFrame.getFrameList());
    frameList.setFilter(this::matchesCropAspectOnAttach);

    OptionAdapter frameAdapter = new OptionAdapter();
    frameAdapter.setData(this.frameList);
    // Selects the item whose id matches the active frame config, so the current frame is
    // highlighted when the list opens.
    frameAdapter.setSelection(frameList.findById(frameSettings.getFrameConfig().getId()));
    frameAdapter.setOnItemClickListener(this);

    if (listView != null) {
      listView.setAdapter(frameAdapter);
    }

    frameSelected = !"imgly_frame_none".equals(frameSettings.getFrameConfig().getId());
  }

  @Override
  protected int onBeforeDetach(View view, boolean animated) {
    return super.onBeforeDetach(view, animated);
  }

  @Override
  public void onDetach() {
    // With a real frame chosen, edit mode is left on here; it is switched off only when the frame
    // is still "imgly_frame_none".
    if ("imgly_frame_none".equals(frameSettings.getFrameConfig().getId())) {
      frameSettings.setInEditMode(false);
    }
  }

  @Override
  protected void onDetached() {
  }

}
