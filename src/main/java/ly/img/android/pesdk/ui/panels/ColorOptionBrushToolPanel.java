/*
 * Color picker panel for the brush. It reads and writes the color directly on the shared
 * BrushSettings and offers the color list from UiConfigBrush. BrushToolPanel opens it through
 * selectColor and treats it like itself when saving history on touch end.
 */
package ly.img.android.pesdk.ui.panels;

import androidx.annotation.Keep;

import java.util.ArrayList;

import ly.img.android.pesdk.backend.model.state.BrushSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.model.state.UiConfigBrush;
import ly.img.android.pesdk.ui.panels.item.ColorItem;

public class ColorOptionBrushToolPanel extends ColorOptionToolPanel {
  private BrushSettings brushSettings;
  private UiConfigBrush uiBrushConfig;

  @Keep
  public ColorOptionBrushToolPanel(StateHandler stateHandler) {
    super(stateHandler);

    brushSettings = stateHandler.getSettingsModel(BrushSettings.class);
    uiBrushConfig = stateHandler.getSettingsModel(UiConfigBrush.class);
  }

  @Override
  public int getColor() {
    return brushSettings.getBrushColor();
  }

  @Override
  public ArrayList<ColorItem> getColorList() {
    return uiBrushConfig.getColorList();
  }

  @Override
  protected int getHistoryLevel() {
    return -1;
  }

  @Override
  public void setColor(int color) {
    // BrushToolPanel's updateColorItem reads this same value to color its swatch.
    brushSettings.setBrushColor(color);
  }
}
