/*
 * Lets the user pick a font for the selected text layer from two lists that share one click
 * handler: a compact horizontal strip and a vertical preview list inside an expandable view. On
 * attach both adapters are filled from the UI text config, the selected text layer's font (if
 * there is one) is marked in both, and the strip scrolls to it. A click collapses the expand view,
 * syncs the selection in both adapters, records the font id in the UI text state and, when a text
 * layer is selected, swaps that layer's font asset and refreshes it. The view fields are only set
 * in onAttached, so the animators and the click handler rely on attach having run first.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import androidx.annotation.Keep;

import ly.img.android.pesdk.backend.model.config.FontAsset;
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.OptionAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigText;
import ly.img.android.pesdk.ui.model.state.UiStateText;
import ly.img.android.pesdk.ui.panels.item.FontItem;
import ly.img.android.pesdk.ui.widgets.DraggableExpandView;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.VerticalListView;
import ly.img.android.pesdk.utils.ViewAnimatorListener;

import textresources.LayoutResIds;
import textresources.ViewResIds;

import uiresources.ListViewResIds;

public class TextFontOptionToolPanel extends AbstractToolPanel implements OptionAdapter.ItemClickListener<FontItem> {
    public static final String TOOL_ID = "imgly_tool_text_font";

    private static final int LAYOUT = LayoutResIds.TEXT_FONT_OPTION;
    /**
     * Receives the chosen font id in onItemClick, even when no text layer is selected.
     */
    private UiStateText uiStateText;
    private AssetConfig assetConfig;
    private LayerListSettings layerListSettings;
    protected UiConfigText uiConfigText;
    private HorizontalListView listView;
    private VerticalListView bigListView;
    protected OptionAdapter listAdapter;
    protected OptionAdapter bigListAdapter;
    protected DraggableExpandView expandView;

    @Keep
    public TextFontOptionToolPanel(StateHandler stateHandler) {
        super(stateHandler);
        uiStateText = stateHandler.getState(UiStateText.class);
        assetConfig = stateHandler.requireState(AssetConfig.class);
        uiConfigText = stateHandler.requireState(UiConfigText.class);
        layerListSettings = stateHandler.requireState(LayerListSettings.class);
    }

    /**
     * Slides the panel down by the strip's height rather than the panel's own height, so listView
     * must already be bound by onAttached.
     */
    @Override
    protected Animator createExitAnimator(final View closePanelView) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(closePanelView, View.ALPHA, 1, 0),
                ObjectAnimator.ofFloat(closePanelView, View.TRANSLATION_Y, 0, listView.getHeight())
        );

        set.addListener(new ViewAnimatorListener(closePanelView));

        set.setDuration(300);
        return set;
    }

    /**
     * The closePanelView argument is not animated here; both lists and the expand view fade in,
     * and only the strip slides up from its own height.
     */
    @Override
    protected Animator createShowAnimator(final View closePanelView) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(listView, View.ALPHA, 0, 1),
                ObjectAnimator.ofFloat(bigListView, View.ALPHA, 0, 1),
                ObjectAnimator.ofFloat(listView, View.TRANSLATION_Y, listView.getHeight(), 0),
                ObjectAnimator.ofFloat(expandView, View.ALPHA, 0, 1)
        );

        set.addListener(new ViewAnimatorListener(listView, bigListView));

        set.setDuration(300);
        return set;
    }

    @Override
    protected int getHistoryLevel() {
        return 2;
    }

    @Override
    protected Class<? extends Settings>[] getHistorySettings() {
        return new Class[]{LayerListSettings.class};
    }

    @Override
    protected int getLayoutResource() {
        return LAYOUT;
    }

    /**
     * Returns null when nothing is selected or the selected layer is not a text layer; every
     * caller checks for null before touching the layer config.
     */
    protected TextLayerSettings getTextLayerSettings() {
        AbsLayerSettings layer = layerListSettings.getSelectedLayer();
        if (layer instanceof TextLayerSettings) {
            return (TextLayerSettings) layer;
        }
        return null;
    }

    /**
     * Dereferences both adapters, so it must run after they are created; the strip shows the font
     * list and the big list shows the preview list.
     */
    protected void loadFontListData() {
        listAdapter.setDataSource(uiConfigText.getFontList());
        bigListAdapter.setDataSource(uiConfigText.getFontPreviewList());
    }

    @Override
    protected void onAttached(Context context, View view) {
        super.onAttached(context, view);

        listView = (HorizontalListView) view.findViewById(ListViewResIds.horizontalListView);
        expandView = (DraggableExpandView) view.findViewById(ViewResIds.expandView);
        bigListView = (VerticalListView) view.findViewById(ViewResIds.bigListView);

        TextLayerSettings settings = getTextLayerSettings();
        // Both adapters are created before loadFontListData because that method calls
        // setDataSource on them.
        bigListAdapter = new OptionAdapter();
        listAdapter = new OptionAdapter();
        FontItem currentItem = null;

        loadFontListData();

        if (settings != null) {
            // The current font is looked up by the id of the layer's font asset in the strip's
            // list, and the same item is marked as selected in both adapters.
            currentItem = (FontItem) uiConfigText.getFontList().getById(settings.getConfig().getFontAsset().getId());

            listAdapter.setSelectedItem(currentItem);
            bigListAdapter.setSelectedItem(currentItem);
            // Stores the layer's text in the static FontAsset.currentText, which is shared across
            // instances; it keeps its old value when no text layer is selected.
            FontAsset.currentText = settings.getConfig().getText();
        }

        listAdapter.setItemClickListener(this);
        bigListAdapter.setItemClickListener(this);

        listAdapter.setBigMode(false);
        bigListAdapter.setBigMode(true);

        listView.setAdapter(listAdapter);
        bigListView.setAdapter(bigListAdapter);

        // Scrolls only when a current font was found, using its index in the same font list that
        // feeds the strip.
        if(currentItem != null) {
            int position = uiConfigText.getFontList().indexOf(currentItem);
            listView.scrollToPosition(position);
        }
    }

    @Override
    protected int onBeforeDetach(View view, boolean reset) {
        int time = super.onBeforeDetach(view, reset);

        // Collapses the preview list on the way out and passes the base class's delay through
        // unchanged.
        expandView.collapse();

        return time;
    }

    @Override
    protected void onDetached() {

    }

    /**
     * Both adapters route clicks here, so the strip is scrolled to the item even when the click
     * came from the big list.
     */
    @Override
    public void onItemClick(FontItem item) {
        expandView.collapse();
        listAdapter.setSelectedItem(item);
        bigListAdapter.setSelectedItem(item);
        listView.scrollItemToVisibleAreaInstantly(item);

        uiStateText.setFontId(item.getId());

        TextLayerSettings textLayerSettings = getTextLayerSettings();
        if (textLayerSettings != null) {
            // The item resolves its asset from the registered FontAsset list; updateLayer then
            // applies the new font to the layer.
            textLayerSettings.getConfig().setFontAsset(item.findAsset(assetConfig.getAssetList(FontAsset.class)));
            textLayerSettings.updateLayer();
        }
    }
}
