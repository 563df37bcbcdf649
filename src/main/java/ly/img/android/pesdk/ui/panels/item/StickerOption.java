/*
 * Sticker panel options keyed by an int id. The constructor turns that id into a name resource via
 * getNameResId and an icon via getIconResId, two static switch tables, and hands both to
 * OptionItem with the id. Only ids 10 to 13 are selectable, every option returns true from
 * isColorizable, and ids a table lacks throw a RuntimeException.
 */
package ly.img.android.pesdk.ui.panels.item;

import common.Drawables;
import common.ExtraOptionType;
import common.OptionType;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;

import sticker.StickerIcons;
import sticker.StickerOptionIds;

/**
 * This represents an Option in the sticker panel and has the logic to get the icon and description.
 */
public class StickerOption extends OptionItem {
  public static final Parcelable.Creator<StickerOption> CREATOR = new Parcelable.Creator<StickerOption>() {
    @Override
    public StickerOption createFromParcel(Parcel source) {
      return new StickerOption(source);
    }

    @Override
    public StickerOption[] newArray(int size) {
      return new StickerOption[size];
    }
  };

  public StickerOption(int optionId) {
    // The id must be in both tables: 1 to 7, 10 to 14 or 16. Arguments are evaluated left to
    // right, so 0, 8 and 9 pass getNameResId and then throw in getIconResId, while 15 or any value
    // below 0 or above 16 throws in getNameResId first.
    super(optionId, getNameResId(optionId), ImageSource.create(getIconResId(optionId)));
  }

  /**
   * Maps an option id to a name resource; for example 3 gives OPTION_3, and 1 and 2 both give
   * OPTION_1.
   */
  public static int getNameResId(int option) {
    int name;
    switch (option) {
      case 0:
        name = StickerOptionIds.ADD;
        break;
      case 1:
      case 2:
        name = StickerOptionIds.OPTION_1;
        break;
      case 3:
        name = StickerOptionIds.OPTION_3;
        break;
      case 4:
        name = StickerOptionIds.OPTION_4;
        break;
      case 5:
        name = StickerOptionIds.OPTION_5;
        break;
      case 6:
        name = StickerOptionIds.OPTION_6;
        break;
      case 7:
        name = StickerOptionIds.OPTION_7;
        break;
      // Ids 8 and 9 take their names from ExtraOptionType rather than StickerOptionIds.
      case 8:
        name = ExtraOptionType.OPTION_8;
        break;
      case 9:
        name = ExtraOptionType.OPTION_9;
        break;
      case 10:
        name = StickerOptionIds.OPTION_10;
        break;
      case 11:
        name = StickerOptionIds.OPTION_11;
        break;
      case 12:
        name = StickerOptionIds.OPTION_12;
        break;
      case 13:
        name = StickerOptionIds.OPTION_13;
        break;
      case 14:
        name = StickerOptionIds.OPTION_14;
        break;
      case 16:
        name = StickerOptionIds.OPTION_16;
        break;
      // Reached for 15 and every value outside 0 to 16; the message carries the rejected id.
      default:
        throw new RuntimeException("Option not supported id:" + option);

    }
    return name;
  }

  /**
   * Maps an option id to an icon resource. There are no entries for 0, 8 and 9, and ids 10 to 12
   * come from StickerIcons while the rest come from Drawables.
   */
  public static int getIconResId(int option) {
    int resId;
    switch (option) {
      case 1:
      case 2:
        resId = Drawables.STICKER_OPTION_1;
        break;
      case 3:
        resId = Drawables.STICKER_OPTION_3;
        break;
      case 4:
        resId = Drawables.STICKER_OPTION_4;
        break;
      case 5:
        resId = Drawables.STICKER_OPTION_5;
        break;
      case 6:
        resId = Drawables.STICKER_OPTION_6;
        break;
      case 7:
        resId = Drawables.STICKER_OPTION_7;
        break;
      case 10:
        resId = StickerIcons.OPTION_10;
        break;
      case 11:
        resId = StickerIcons.OPTION_11;
        break;
      case 12:
        resId = StickerIcons.OPTION_12;
        break;
      case 13:
        resId = Drawables.STICKER_OPTION_13;
        break;
      case 14:
        resId = Drawables.STICKER_OPTION_14;
        break;
      case 16:
        resId = Drawables.STICKER_OPTION_16;
        break;
      default:
        // Unlike getNameResId, this message does not include the rejected id.
        throw new RuntimeException("Option not supported");
    }
    return resId;
  }

  @Override
  public int getItemType() {
    return OptionType.OPTION;
  }

  @Override
  public boolean isSelectable() {
    // Only 10, 11, 12 and 13 return true; option 3, for instance, is not selectable here, although
    // FrameOption treats 3 as selectable.
    return
        optionId == 12 ||
            optionId == 10 ||
            optionId == 11 ||
            optionId == 13;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean isColorizable() {
    return true;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // No own fields; StickerColorOption appends its data after this.
    super.writeToParcel(dest, flags);
  }

  protected StickerOption(Parcel in) {
    super(in);
  }
}
