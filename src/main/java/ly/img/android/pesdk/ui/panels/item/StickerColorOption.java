/*
 * A sticker option whose icon is a color swatch. Built on StickerOption with an option id, it
 * creates a ColorFillSource from the base and overlay drawables and draws the bitmap for the
 * current colorIndex, which setColorIndex can change later. The parcel holds StickerOption's
 * fields, then the fill source, then the index.
 */
package ly.img.android.pesdk.ui.panels.item;

import common.Drawables;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.utils.ColorFillSource;

public class StickerColorOption extends StickerOption {
  public static final Parcelable.Creator<StickerColorOption> CREATOR = new Parcelable.Creator<StickerColorOption>() {
    @Override
    public StickerColorOption createFromParcel(Parcel source) {
      return new StickerColorOption(source);
    }

    @Override
    public StickerColorOption[] newArray(int size) {
      return new StickerColorOption[size];
    }
  };
  private ColorFillSource colorFillSource;
  private int colorIndex;

  public StickerColorOption(int optionId, int colorIndex) {
    // Goes through StickerOption's constructor, so optionId must be accepted by both getNameResId
    // and getIconResId or it throws.
    super(optionId);
    this.colorIndex = colorIndex;
    colorFillSource = new ColorFillSource(
        ImageSource.create(Drawables.COLOR_FILL_BASE),
        ImageSource.create(Drawables.COLOR_FILL_OVERLAY)
    );
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public Bitmap getBitmap(int size) {
    // The size argument is not used; the result depends only on colorIndex.
    return colorFillSource.getBitmap(colorIndex);
  }

  @Override
  public boolean isColorizable() {
    return false;
  }

  /**
   * Only the stored index changes; getBitmap uses it on its next call.
   */
  public void setColorIndex(int colorIndex) {
    this.colorIndex = colorIndex;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    // Written after StickerOption's fields and read back below in the same order: fill source,
    // then index.
    dest.writeParcelable(this.colorFillSource, flags);
    dest.writeInt(this.colorIndex);
  }

  protected StickerColorOption(Parcel in) {
    super(in);
    this.colorFillSource = in.readParcelable(ColorFillSource.class.getClassLoader());
    this.colorIndex = in.readInt();
  }
}
