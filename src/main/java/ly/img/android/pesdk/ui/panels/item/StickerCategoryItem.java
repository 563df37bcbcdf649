package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.config.AbstractAsset;
import ly.img.android.pesdk.linker.ConfigMap;
import ly.img.android.pesdk.utils.DataSourceArrayList;

import sticker.StickerItemType;

/**
 * A sticker category: an id item that also owns a DataSourceArrayList of ImageStickerItem entries.
 * Both public constructors fill a fresh list from the given one. The parcel holds the superclass
 * fields followed by the sticker list, read back with ImageStickerItem's class loader. Equality
 * needs the same id and equal sticker lists, and the hash comes from the list alone.
 */
public class StickerCategoryItem extends AbstractIdItem {
  public static final Parcelable.Creator<StickerCategoryItem> CREATOR = new Parcelable.Creator<StickerCategoryItem>() {
    @Override
    public StickerCategoryItem createFromParcel(Parcel source) {
      return new StickerCategoryItem(source);
    }

    @Override
    public StickerCategoryItem[] newArray(int size) {
      return new StickerCategoryItem[size];
    }
  };
  /**
   * The reference is final, but the list's contents can still change through getStickers, which
   * hands out this same object.
   */
  protected final DataSourceArrayList<ImageStickerItem> stickers;

  public StickerCategoryItem(String identifier, int descriptor, ImageSource source,
                             List<ImageStickerItem> stickers) {
    super(identifier, descriptor, source);
    this.stickers = new DataSourceArrayList<>();
    // setAll fills the new list from the caller's list, so the field is a different list object
    // from the argument.
    this.stickers.setAll(stickers);
  }

  public StickerCategoryItem(String identifier, String descriptor, ImageSource source,
                             List<ImageStickerItem> stickers) {
    super(identifier, descriptor, source);
    this.stickers = new DataSourceArrayList<>();
    this.stickers.setAll(stickers);
  }

  @Override
  public int getItemType() {
    return StickerItemType.STICKER_CATEGORY;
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
  public boolean equals(Object obj) {
    if (obj instanceof StickerCategoryItem) {
      // instanceof also accepts subclasses, unlike FontItem's exact-class check.
      return id.equals(((StickerCategoryItem) obj).id)
          && stickers.equals(((StickerCategoryItem) obj).stickers);
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Consistent with equals: equal items have equal sticker lists and so equal hashes; categories
    // with different ids but the same stickers share a hash.
    return stickers.hashCode();
  }

  @Override
  @Deprecated
  public <T extends AbstractAsset> T getConfigAsset(ConfigMap<T> assetConfig) {
    return super.getConfigAsset(assetConfig);
  }

  public ArrayList<ImageStickerItem> getStickers() {
    // Returns the internal list itself, so edits through it change this category, its equality and
    // its hash.
    return stickers;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    // Written after the superclass fields; the Parcel constructor reads it in that same position.
    dest.writeList(this.stickers);
  }

  protected StickerCategoryItem(Parcel in) {
    super(in);
    DataSourceArrayList<ImageStickerItem> source =
        DataSourceArrayList.readFromParcel(in, ImageStickerItem.class.getClassLoader());

    // A null result from readFromParcel becomes an empty list, so stickers is never null after
    // unparcelling.
    this.stickers = source == null ? new DataSourceArrayList<ImageStickerItem>() : source;
  }
}
