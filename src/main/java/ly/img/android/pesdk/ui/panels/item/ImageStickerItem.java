package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset;

import sticker.StickerItemType;

/**
 * This is the item for any sticker.
 */
public class ImageStickerItem extends AbstractIdItem {
  public static final Parcelable.Creator<ImageStickerItem> CREATOR = new Parcelable.Creator<ImageStickerItem>() {
    @Override
    public ImageStickerItem createFromParcel(Parcel source) {
      return new ImageStickerItem(source);
    }

    @Override
    public ImageStickerItem[] newArray(int size) {
      return new ImageStickerItem[size];
    }
  };

  /**
   * @param identifier Name of the sticker
   * @param descriptor Resource id of the sticker name
   * @param source     The sticker image source
   */
  public ImageStickerItem(String identifier, int descriptor, ImageSource source) {
    // The descriptor here is a string resource id.
    super(identifier, descriptor, source);
  }

  /**
   * @param identifier Name of the sticker
   * @param descriptor A Description or Name in raw text
   * @param source     The sticker image source
   */
  public ImageStickerItem(String identifier, String descriptor, ImageSource source) {
    // The descriptor here is raw text rather than a resource id.
    super(identifier, descriptor, source);
  }

  /**
   * Takes only the identifier and source from the asset. The descriptor is passed as an empty
   * string.
   */
  public static ImageStickerItem fromAsset(ImageStickerAsset asset) {
    return new ImageStickerItem(asset.getIdentifier(), "", asset.getSource());
  }

  @Override
  public int getItemType() {
    return StickerItemType.IMAGE_STICKER;
  }

  /**
   * Stickers are never selectable, unlike their StickerCategoryItem.
   */
  @Override
  public boolean isSelectable() {
    return false;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // No own fields, so the parcel layout is the parent's.
    super.writeToParcel(dest, flags);
  }

  protected ImageStickerItem(Parcel in) {
    super(in);
  }
}
