/*
 * A text design quick option whose icon switches between two images. It holds a normal and an
 * inverted ImageSource plus an inverted flag; getImageSource picks one from the flag, getBitmap
 * decodes that one, and setInverted changes the choice for later calls. Only the superclass state
 * is parcelled.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;

import textdesign.TextDesignIcons;

public class TextDesignInvertOption extends TextDesignQuickOption {
  public static final Parcelable.Creator<TextDesignInvertOption> CREATOR = new Parcelable.Creator<TextDesignInvertOption>() {
    @Override
    public TextDesignInvertOption createFromParcel(Parcel source) {
      return new TextDesignInvertOption(source);
    }

    @Override
    public TextDesignInvertOption[] newArray(int size) {
      return new TextDesignInvertOption[size];
    }
  };

  /**
   * Field initializers also run in the Parcel constructor, so both sources exist on instances
   * rebuilt by CREATOR.
   */
  private ImageSource invertedSource = ImageSource.create(TextDesignIcons.INVERTED);
  private ImageSource normalSource = ImageSource.create(TextDesignIcons.NORMAL);
  /**
   * Not written to the parcel, so a rebuilt instance starts as false and shows the normal icon
   * until setInverted is called.
   */
  private boolean inverted = false;

  public TextDesignInvertOption(int optionId) {
    super(optionId);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public Bitmap getBitmap(int size) {
    // The size argument is ignored; the image source's getBitmap is called without a size.
    return getImageSource().getBitmap();
  }

  @Override
  public boolean isColorizable() {
    return false;
  }

  public ImageSource getImageSource() {
    return inverted ? invertedSource : normalSource;
  }

  /**
   * Only the flag changes; the next getImageSource or getBitmap call reflects it.
   */
  public void setInverted(boolean inverted) {
    this.inverted = inverted;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
  }

  protected TextDesignInvertOption(Parcel in) {
    super(in);
  }
}
