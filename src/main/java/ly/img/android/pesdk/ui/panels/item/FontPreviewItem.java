/*
 * A FontItem that keeps the same id, display name, selected flag and id-based equality but is
 * drawn by FontPreviewViewHolder and reports FONT_PREVIEW instead of FONT, so an adapter can tell
 * it apart from a plain font row. Its own CREATOR builds FontPreviewItem instances when
 * unparcelling.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import ly.img.android.pesdk.ui.adapter.OptionAdapter;
import ly.img.android.pesdk.ui.viewholder.FontPreviewViewHolder;

import font.FontItemType;

public class FontPreviewItem extends FontItem {
  public static final Creator<FontPreviewItem> CREATOR = new Creator<FontPreviewItem>() {
    @Override
    public FontPreviewItem createFromParcel(Parcel source) {
      return new FontPreviewItem(source);
    }

    @Override
    public FontPreviewItem[] newArray(int size) {
      return new FontPreviewItem[size];
    }
  };

  /**
   * Simple constructor
   *
   * @param identifier           Internal name of the font.
   * @param fontFamilyDescriptor Display name of the font.
   */
  public FontPreviewItem(String identifier, String fontFamilyDescriptor) {
    super(identifier, fontFamilyDescriptor);
  }

  @Override
  public Class<? extends OptionAdapter.ViewHolder> getViewHolderClass() {
    return FontPreviewViewHolder.class;
  }

  @Override
  public int getItemType() {
    // Only this value and the view holder differ from FontItem; equality still comes from FontItem
    // and compares exact classes.
    return FontItemType.FONT_PREVIEW;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // No extra fields, so the parcel layout is identical to FontItem's.
    super.writeToParcel(dest, flags);
  }

  protected FontPreviewItem(Parcel in) {
    super(in);
  }

  @Override
  public boolean isSelectable() {
    return true;
  }
}
