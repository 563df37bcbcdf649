/*
 * Font entries for a selection list: each item carries an internal identifier and a display name,
 * is drawn by FontViewHolder, reports the FONT item type and always returns true from
 * isSelectable. It keeps its own selected flag in the inherited field, and equality and hashing
 * depend only on the exact class and the id. The CREATOR rebuilds instances through the protected
 * Parcel constructor.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.ui.adapter.OptionAdapter;
import ly.img.android.pesdk.ui.viewholder.FontViewHolder;

import font.FontItemType;

/**
 * This Panel item represents a font in the font selection bar.
 */
public class FontItem extends AbstractIdItem {
  public static final Parcelable.Creator<FontItem> CREATOR = new Parcelable.Creator<FontItem>() {
    @Override
    public FontItem createFromParcel(Parcel source) {
      return new FontItem(source);
    }

    @Override
    public FontItem[] newArray(int size) {
      return new FontItem[size];
    }
  };

  /**
   * Simple constructor
   *
   * @param identifier           Internal name of the font.
   * @param fontFamilyDescriptor Display name of the font.
   */
  public FontItem(String identifier, String fontFamilyDescriptor) {
    super(identifier, fontFamilyDescriptor);
  }

  @Override
  public void setSelected(boolean selected) {
    // Stores into the inherited selected field, which isSelected reads back; nothing else is
    // notified here.
    this.selected = selected;
  }

  @Override
  public Class<? extends OptionAdapter.ViewHolder> getViewHolderClass() {
    return FontViewHolder.class;
  }

  @Override
  public int getItemType() {
    return FontItemType.FONT;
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
  @SuppressWarnings("RedundantIfStatement")
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }

    // Uses getClass rather than instanceof, so a FontPreviewItem never equals a FontItem with the
    // same id.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    FontItem that = (FontItem) o;

    // Two items whose ids are both null count as equal.
    if (id != null) {
      if (!id.equals(that.id)) {
        return false;
      }
    } else if (that.id != null) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Matches equals: equal ids give equal hashes, and a null id hashes to 0.
    return id != null ? id.hashCode() : 0;
  }

  @Override
  public boolean isSelected() {
    return selected;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // FontItem adds no fields, so the parcel holds only what the superclass writes, read back by
    // the Parcel constructor.
    super.writeToParcel(dest, flags);
  }

  protected FontItem(Parcel in) {
    super(in);
  }
}
