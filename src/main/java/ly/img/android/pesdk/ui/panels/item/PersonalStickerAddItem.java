/*
 * An add entry for a sticker list. The no-argument constructor fills in a fixed identifier,
 * StickerOptionIds.ADD as descriptor and the ADD_PERSONAL_STICKER drawable, while the
 * three-argument form takes caller values. It uses DefaultViewHolder, reports PERSONAL_STICKER_ADD
 * and returns false from isSelectable.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.adapter.OptionAdapter;
import ly.img.android.pesdk.ui.viewholder.DefaultViewHolder;

import sticker.StickerItemType;
import sticker.StickerOptionIds;

import common.Drawables;

public class PersonalStickerAddItem extends AbstractIdItem {
  public static final Parcelable.Creator<PersonalStickerAddItem> CREATOR = new Parcelable.Creator<PersonalStickerAddItem>() {
    @Override
    public PersonalStickerAddItem createFromParcel(Parcel source) {
      return new PersonalStickerAddItem(source);
    }

    @Override
    public PersonalStickerAddItem[] newArray(int size) {
      return new PersonalStickerAddItem[size];
    }
  };

  public PersonalStickerAddItem() {
    // StickerOptionIds.ADD is the same descriptor that StickerOption.getNameResId returns for
    // option 0.
    this("imgly_add_personal_sticker", StickerOptionIds.ADD, ImageSource.create(Drawables.ADD_PERSONAL_STICKER));
  }

  public PersonalStickerAddItem(String identifier, int descriptor, ImageSource source) {
    super(identifier, descriptor, source);
  }

  @Override
  public Class<? extends OptionAdapter.ViewHolder> getViewHolderClass() {
    return DefaultViewHolder.class;
  }

  @Override
  public int getItemType() {
    return StickerItemType.PERSONAL_STICKER_ADD;
  }

  @Override
  public boolean isSelectable() {
    // False for every instance, unlike the category and font items here, which return true.
    return false;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Only superclass data is parcelled; describeContents is not overridden in this class.
    super.writeToParcel(dest, flags);
  }

  protected PersonalStickerAddItem(Parcel in) {
    super(in);
  }
}
