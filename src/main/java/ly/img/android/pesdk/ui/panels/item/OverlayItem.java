/*
 * Overlay entries made of an identifier, a descriptor resource and an image source, drawn by
 * OverlayViewHolder and always selectable. The item type is chosen from the id together with a
 * static flag on OverlayViewHolder, and parcelling adds nothing beyond the superclass.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.adapter.OptionAdapter;
import ly.img.android.pesdk.ui.viewholder.OverlayViewHolder;

import overlay.OverlayItemType;

/**
 * This is the item of the overlays.
 */
public class OverlayItem extends AbstractIdItem {
  public static final Parcelable.Creator<OverlayItem> CREATOR = new Parcelable.Creator<OverlayItem>() {
    @Override
    public OverlayItem createFromParcel(Parcel source) {
      return new OverlayItem(source);
    }

    @Override
    public OverlayItem[] newArray(int size) {
      return new OverlayItem[size];
    }
  };

  /**
   * @param identifier Name of the overlay
   * @param descriptor Resource id of the overlay name
   * @param source     The overlay image source
   */
  public OverlayItem(String identifier, int descriptor, ImageSource source) {
    super(identifier, descriptor, source);
  }

  @Override
  public Class<? extends OptionAdapter.ViewHolder> getViewHolderClass() {
    return OverlayViewHolder.class;
  }

  @Override
  public int getItemType() {
    // OVERLAY_NONE_PREVIEW only when both hold: the id is exactly "imgly_overlay_none" and
    // OverlayViewHolder.SHOW_PREVIEW_IMAGE_ON_NONE_OVERLAY_ITEM is true. With the flag false the
    // none entry reports OVERLAY like every other overlay. The flag is read on each call, so
    // changing it changes later results.
    return id.equals("imgly_overlay_none") && OverlayViewHolder.SHOW_PREVIEW_IMAGE_ON_NONE_OVERLAY_ITEM ? OverlayItemType.OVERLAY_NONE_PREVIEW : OverlayItemType.OVERLAY;
  }

  @Override
  public boolean isSelectable() {
    return true;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // No own fields; only the superclass data is written.
    super.writeToParcel(dest, flags);
  }

  protected OverlayItem(Parcel in) {
    super(in);
  }
}
