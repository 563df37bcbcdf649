package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.adapter.OptionAdapter;
import ly.img.android.pesdk.ui.viewholder.TextDesignViewHolder;

import textdesign.TextDesignItemType;

/**
 * This is the Panel Item for a design in the text design panel.
 */
public class TextDesignItem extends AbstractIdItem {
  public static final Parcelable.Creator<TextDesignItem> CREATOR = new Parcelable.Creator<TextDesignItem>() {
    @Override
    public TextDesignItem createFromParcel(Parcel source) {
      return new TextDesignItem(source);
    }

    @Override
    public TextDesignItem[] newArray(int size) {
      return new TextDesignItem[size];
    }
  };

  /**
   * @param identifier Name of the text design
   * @param source     The bitmap which should be shown
   * @param descriptor Resource id of the text design name
   */
  public TextDesignItem(String identifier, int descriptor, ImageSource source) {
    // The descriptor is a resource id. This class has no raw-text constructor.
    super(identifier, descriptor, source);
  }

  @Override
  public Class<? extends OptionAdapter.ViewHolder> getViewHolderClass() {
    return TextDesignViewHolder.class;
  }

  @Override
  public int getItemType() {
    // Its own type, separate from TEXT_DESIGN_COLOR.
    return TextDesignItemType.TEXT_DESIGN;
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
    // No own fields, so the parcel layout is the parent's.
    super.writeToParcel(dest, flags);
  }

  protected TextDesignItem(Parcel in) {
    super(in);
  }
}
