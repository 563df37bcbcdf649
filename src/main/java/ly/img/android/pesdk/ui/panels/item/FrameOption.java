/*
 * Option buttons for a frame panel, each with a numeric option id, a descriptor resource and an
 * icon source. They report the plain OPTION type, return true from isColorizable, and are
 * selectable only for option ids 3 and 4. Identity equality and the parcel layout come from
 * OptionItem.
 */
package ly.img.android.pesdk.ui.panels.item;

import common.OptionType;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;

public class FrameOption extends OptionItem {
  public static final Parcelable.Creator<FrameOption> CREATOR = new Parcelable.Creator<FrameOption>() {
    @Override
    public FrameOption createFromParcel(Parcel source) {
      return new FrameOption(source);
    }

    @Override
    public FrameOption[] newArray(int size) {
      return new FrameOption[size];
    }
  };

  public FrameOption(int optionId, int descriptor, ImageSource source) {
    super(optionId, descriptor, source);
  }

  @Override
  public int getItemType() {
    return OptionType.OPTION;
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
    // Adds nothing after OptionItem's data, so the layout is superclass fields then optionId.
    super.writeToParcel(dest, flags);
  }

  protected FrameOption(Parcel in) {
    super(in);
  }

  @Override
  public boolean isSelectable() {
    // Every other id, for example 0 or 5, returns false.
    return optionId == 4 || optionId == 3;
  }
}
