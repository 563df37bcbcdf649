/*
 * Frame entries for a selection list, drawn by FrameViewHolder and always selectable. The item
 * type depends on the identifier: the entry named "imgly_frame_none" reports FRAME_NONE and every
 * other entry reports FRAME. Parcelling passes straight through to the superclass.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import frame.FrameItemType;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.adapter.OptionAdapter;
import ly.img.android.pesdk.ui.viewholder.FrameViewHolder;

public class FrameItem extends AbstractIdItem {
  public static final Parcelable.Creator<FrameItem> CREATOR = new Parcelable.Creator<FrameItem>() {
    @Override
    public FrameItem createFromParcel(Parcel source) {
      return new FrameItem(source);
    }

    @Override
    public FrameItem[] newArray(int size) {
      return new FrameItem[size];
    }
  };

  public FrameItem(String identifier, int descriptor, ImageSource source) {
    super(identifier, descriptor, source);
  }

  @Override
  public Class<? extends OptionAdapter.ViewHolder> getViewHolderClass() {
    return FrameViewHolder.class;
  }

  @Override
  public int getItemType() {
    // The literal is on the left of equals, so a null identifier yields FRAME rather than an
    // exception; any identifier other than the exact literal also yields FRAME.
    return "imgly_frame_none".equals(getIdentifier()) ? FrameItemType.FRAME_NONE : FrameItemType.FRAME;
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

  protected FrameItem(Parcel in) {
    super(in);
  }

  @Override
  public boolean isSelectable() {
    return true;
  }
}
