/*
 * Edits the crop and rotation in TransformSettings through an angle slider limited to -45..45, two
 * flip buttons and a list of crop aspect items. TransformSettings is marked active from attach
 * until just before detach. When the image is flipped horizontally, the slider value is the
 * negated stored angle, both when the slider writes it and when updateUi reads it back. Aspect
 * clicks set the crop aspect asset that the item resolves to, or reset the crop for the reset
 * item. Each view may be missing from the layout, so onAttached null-checks every one.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import androidx.annotation.Keep;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.config.AbstractAsset;
import ly.img.android.pesdk.backend.model.config.CropAspectAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.OptionAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigAspect;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem;
import ly.img.android.pesdk.ui.panels.item.CropAspectItem;
import ly.img.android.pesdk.ui.widgets.AdjustSlider;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.ImageSourceView;
import ly.img.android.pesdk.utils.ViewAnimatorListener;

import transformresources.TransformLayoutResIds;
import transformresources.TransformResIds;
import transformresources.TransformImages;

import uiresources.ListViewResIds;

import aspectitems.AspectIdSettable;

public class TransformToolPanel extends AbstractToolPanel implements OptionAdapter.ItemClickListener<AbstractIdItem>, View.OnClickListener, AdjustSlider.ChangeListener {
    private static final int LAYOUT = TransformLayoutResIds.TRANSFORM_TOOL;

    private AdjustSlider angleSlider;
    private HorizontalListView aspectListView;
    private ImageSourceView flipHorizontalView;
    private ImageSourceView flipVerticalView;
    private TransformSettings transformSettings;
    private UiConfigAspect uiConfigAspect;
    private AssetConfig assetConfig;

    private OptionAdapter aspectAdapter;

    @Keep
    public TransformToolPanel(StateHandler stateHandler) {
        super(stateHandler);

        this.assetConfig = stateHandler.requireState(AssetConfig.class);
        this.uiConfigAspect = stateHandler.requireState(UiConfigAspect.class);
        this.transformSettings = stateHandler.requireState(TransformSettings.class);
    }

    /**
     * The slider reports an absolute value, so the target minus the current angle is passed to
     * rotateBy. For example, with an angle of 5 and a slider value of 12 unflipped, rotateBy(7) is
     * called; when flipped the target is -12, so rotateBy(-17) is called.
     */
    @Override
    public void onAngleChanged(AdjustSlider slider, float newValue, boolean fromUser) {
        // When the image is flipped horizontally the sign is inverted, so a slider value of +10
        // sets the angle to -10. updateUi applies the same inversion so the slider matches the
        // stored angle.
        if (transformSettings.isFlippedHorizontal()) {
            transformSettings.rotateBy(-newValue - transformSettings.getAngle());
        } else {
            transformSettings.rotateBy(newValue - transformSettings.getAngle());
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

    @Override
    protected Animator createShowAnimator(final View closePanelView) {
        // Unlike the text panels, this animates the passed closePanelView itself, fading it in and
        // sliding it up from its own height.
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(closePanelView, View.ALPHA, 0, 1),
                ObjectAnimator.ofFloat(closePanelView, View.TRANSLATION_Y, closePanelView.getHeight(), 0)
        );

        set.addListener(new ViewAnimatorListener(closePanelView));

        UiStateMenu state = getStateHandler().getState(UiStateMenu.class);

        // No show animation when the transform tool is already the current tool
        set.setDuration("imgly_tool_transform".equals(state.getCurrentToolId()) ? 0 : 300);
        return set;
    }

    /**
     * Assumes the aspect list view and adapter were created in onAttached. The item is found by
     * the current aspect asset's id; an AspectIdSettable item gets that id written back before the
     * adapter redraws it. The list then scrolls to the second-to-last position, for example
     * position 4 of 6, or 0 when there are fewer than two items.
     */
    protected void updateAspectSelection() {
        AbstractAsset asset = transformSettings.getAspectAsset();

        CropAspectItem item = (CropAspectItem) uiConfigAspect.getAspectList().getItemById(asset.getId());

        if (item instanceof AspectIdSettable) {
            ((AspectIdSettable) item).setAspectId(asset.getId());
            aspectAdapter.notifyItemChanged(item);
        }

        aspectAdapter.setSelectedItem(item);
        aspectListView.scrollToPosition(Math.max(aspectAdapter.getItemCount() - 2, 0));
    }


    @Override
    protected Class<? extends Settings>[] getHistorySettings() {
        return new Class[]{TransformSettings.class};
    }

    @Override
    protected int getLayoutResource() {
        return LAYOUT;
    }

    @Override
    protected void onAttached(Context context, View view) {
        super.onAttached(context, view);

        // Paired with setTransformActive(false) in onBeforeDetach.
        transformSettings.setTransformActive(true);

        angleSlider = (AdjustSlider) view.findViewById(TransformResIds.angleSlider);
        aspectListView = (HorizontalListView) view.findViewById(ListViewResIds.horizontalListView);
        flipHorizontalView = (ImageSourceView) view.findViewById(TransformResIds.flipHorizontal);
        flipVerticalView = (ImageSourceView) view.findViewById(TransformResIds.flipVertical);

        if (flipHorizontalView != null) {
            flipHorizontalView.setImageSource(ImageSource.create(TransformImages.flipHorizontalIcon));
            flipHorizontalView.setOnClickListener(this);
        }
        if (flipVerticalView != null) {
            flipVerticalView.setImageSource(ImageSource.create(TransformImages.flipVerticalIcon));
            flipVerticalView.setOnClickListener(this);
        }
        if (angleSlider != null) {
            // The change listener is set only after updateUi has placed the initial value, so the
            // panel starts listening from the stored angle.
            angleSlider.setMin(-45);
            angleSlider.setMax(45);
            updateUi();
            angleSlider.setChangeListener(this);
        }
        if (aspectListView != null) {

            aspectAdapter = new OptionAdapter();

            aspectAdapter.setDataSource(uiConfigAspect.getAspectList());

            // Initially marks the item whose id matches the current aspect asset.
            aspectAdapter.setSelectedItem(uiConfigAspect.getAspectList().getItemById(transformSettings.getAspectAsset().getId()));

            aspectAdapter.setItemClickListener(this);

            aspectListView.setAdapter(aspectAdapter);
        }
        if (angleSlider != null) {
            // The slider's on-screen top is passed to the base class's updateStageOverlapping.
            int[] pos = new int[2];
            angleSlider.getLocationOnScreen(pos);
            updateStageOverlapping(pos[1]);
        }
    }

    @Override
    protected int onBeforeDetach(View view, boolean reset) {
        // Deactivated before the base class's detach runs; its delay is returned unchanged.
        transformSettings.setTransformActive(false);
        return super.onBeforeDetach(view, reset);
    }

    @Override
    public void onClick(View view) {
        // Both flip buttons share this handler and are told apart by view id.
        if (view.getId() == TransformResIds.flipVertical) transformSettings.flipVertical();
        else if (view.getId() == TransformResIds.flipHorizontal) transformSettings.flipHorizontal();
    }

    @Override
    protected void onDetached() {

    }

    /**
     * Needs angleSlider to be non-null; it shows the negated angle when the image is flipped
     * horizontally, mirroring onAngleChanged.
     */
    protected void updateUi() {
        if (transformSettings.isFlippedHorizontal()) {
            angleSlider.setValue(-transformSettings.getAngle());
        } else {
            angleSlider.setValue(transformSettings.getAngle());
        }
    }

    @Override
    public void onItemClick(AbstractIdItem item) {
        // The item resolves its own asset from the registered crop aspect assets. If none matches,
        // only the item with the id "imgly_crop_reset" resets the crop, and any other item does
        // nothing.
        CropAspectAsset cropAspectAsset = item.findAsset(assetConfig.getAssetList(CropAspectAsset.class));

        if (cropAspectAsset != null) {
            transformSettings.setCropAspect(cropAspectAsset);
        } else if ("imgly_crop_reset".equals(item.getId())) {
            transformSettings.resetCrop();
        }
    }

}
