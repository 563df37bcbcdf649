/*
 * A ColorItem for the text design panel. It keeps ColorItem's color id, color asset and parcel
 * layout and changes only the view holder, SmallColorViewHolder, and the item type,
 * TEXT_DESIGN_COLOR. Its own CREATOR rebuilds this subclass rather than a plain ColorItem.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.model.config.ColorAsset;
import ly.img.android.pesdk.ui.adapter.OptionAdapter;
import ly.img.android.pesdk.ui.viewholder.SmallColorViewHolder;

import textdesign.TextDesignItemType;

public class TextDesignColorItem extends ColorItem {
  public static final Parcelable.Creator<TextDesignColorItem> CREATOR =
      new Parcelable.Creator<TextDesignColorItem>() {
        @Override
        public TextDesignColorItem createFromParcel(Parcel source) {
          return new TextDesignColorItem(source);
        }

        @Override
        public TextDesignColorItem[] newArray(int size) {
          return new TextDesignColorItem[size];
        }
      };

  public TextDesignColorItem(int colorId, ColorAsset colorAsset) {
    super(colorId, colorAsset);
  }

  @Override
  public Class<? extends OptionAdapter.ViewHolder> getViewHolderClass() {
    return SmallColorViewHolder.class;
  }

  @Override
  public int getItemType() {
    return TextDesignItemType.TEXT_DESIGN_COLOR;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // No own fields, so the parcel is exactly ColorItem's.
    super.writeToParcel(dest, flags);
  }

  protected TextDesignColorItem(Parcel in) {
    // Reads back only what ColorItem wrote, in ColorItem's order.
    super(in);
  }
}
