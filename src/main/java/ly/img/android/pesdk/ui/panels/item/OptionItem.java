/*
 * Base for numbered panel options: it stores an int optionId next to the descriptor and image
 * source kept by AbstractItem, renders with DefaultViewHolder and reports the OPTION type.
 * Subclasses override selectability, item type or bitmap and chain their Parcel constructors and
 * writeToParcel through this class, which appends optionId after the superclass fields. Equality
 * is identity, so two options with the same id are still distinct.
 */
package ly.img.android.pesdk.ui.panels.item;

import common.OptionType;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.adapter.OptionAdapter;
import ly.img.android.pesdk.ui.viewholder.DefaultViewHolder;

/**
 * This class is to manage the values of the Panel items and is parcelable
 * to be able to transport it over the View layer.
 */
public class OptionItem extends AbstractItem {
  public static final Parcelable.Creator<OptionItem> CREATOR = new Parcelable.Creator<OptionItem>() {
    @Override
    public OptionItem createFromParcel(Parcel source) {
      return new OptionItem(source);
    }

    @Override
    public OptionItem[] newArray(int size) {
      return new OptionItem[size];
    }
  };
  /**
   * Protected so subclasses can test it directly in their isSelectable checks.
   */
  protected int optionId;

  public OptionItem(int optionId, String descriptor, ImageSource source) {
    super(descriptor, source);
    this.optionId = optionId;
  }

  public OptionItem(int optionId, int descriptor, ImageSource source) {
    super(descriptor, source);
    this.optionId = optionId;
  }

  public OptionItem(int optionId, int descriptor) {
    super(descriptor);
    this.optionId = optionId;
  }

  /**
   * Leaves descriptor and source to AbstractItem's no-argument constructor.
   */
  public OptionItem(int optionId) {
    this.optionId = optionId;
  }

  @Override
  public Class<? extends OptionAdapter.ViewHolder> getViewHolderClass() {
    return DefaultViewHolder.class;
  }

  @Override
  public int getItemType() {
    return OptionType.OPTION;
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
    // The superclass writes first and optionId last, matching the reads in the Parcel constructor;
    // a subclass appending its own fields must write them after this call.
    super.writeToParcel(dest, flags);
    dest.writeInt(this.optionId);
  }

  @Override
  @SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
  public boolean equals(Object o) {
    // Only the same instance is equal; optionId is not compared, so a copy rebuilt from a parcel
    // does not equal the item it was written from.
    return o == this;
  }

  /**
   * A simple getter for the option identification
   *
   * @return An Id of the option
   */
  public int getOptionId() {
    return optionId;
  }

  protected OptionItem(Parcel in) {
    super(in);
    // Read after super(in) so the read order mirrors writeToParcel.
    this.optionId = in.readInt();
  }
}
