/*
 * Drawable resource ids for sticker options 10, 11 and 12; all three point to the same option
 * icon.
 */
package sticker;

/** Icons of the sticker options 10 to 12. */
public final class StickerIcons {
    public static final int OPTION_10 = com.linecorp.caldanor.R.drawable.imgly_icon_option;
    public static final int OPTION_11 = com.linecorp.caldanor.R.drawable.imgly_icon_option;
    public static final int OPTION_12 = com.linecorp.caldanor.R.drawable.imgly_icon_option;
}
