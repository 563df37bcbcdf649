/*
 * Drawable resource ids from the caldanor module's R, as int constants for the option lists to
 * use. Most names are numbered sticker options with gaps in the numbering, and they carry no data
 * beyond the ids.
 */
package common;

/** Icons of the photo editor's option lists. */
public final class Drawables {
    /**
     * Two layers of the colour fill icon: a background drawable and a foreground drawn over it.
     */
    public static final int COLOR_FILL_BASE = com.linecorp.caldanor.R.drawable.imgly_color_fill_background;
    public static final int COLOR_FILL_OVERLAY = com.linecorp.caldanor.R.drawable.imgly_color_fill_foreground;
    /**
     * All nine STICKER_OPTION constants refer to the same icon drawable, so changing one option's
     * icon means pointing its constant at another drawable.
     */
    public static final int STICKER_OPTION_1 = com.linecorp.caldanor.R.drawable.imgly_icon_option;
    public static final int STICKER_OPTION_3 = com.linecorp.caldanor.R.drawable.imgly_icon_option;
    public static final int STICKER_OPTION_4 = com.linecorp.caldanor.R.drawable.imgly_icon_option;
    public static final int STICKER_OPTION_5 = com.linecorp.caldanor.R.drawable.imgly_icon_option;
    public static final int STICKER_OPTION_6 = com.linecorp.caldanor.R.drawable.imgly_icon_option;
    public static final int STICKER_OPTION_7 = com.linecorp.caldanor.R.drawable.imgly_icon_option;
    public static final int STICKER_OPTION_13 = com.linecorp.caldanor.R.drawable.imgly_icon_option;
    public static final int STICKER_OPTION_14 = com.linecorp.caldanor.R.drawable.imgly_icon_option;
    public static final int STICKER_OPTION_16 = com.linecorp.caldanor.R.drawable.imgly_icon_option;
}
