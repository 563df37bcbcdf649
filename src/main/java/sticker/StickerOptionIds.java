/*
 * String resource ids for the sticker options' titles: ADD has its own string, and all the
 * numbered options share a single generic one.
 */
package sticker;

/** Names of the sticker options. */
public final class StickerOptionIds {
    public static final int ADD = com.linecorp.caldanor.R.string.imgly_sticker_option_add;
    /**
     * OPTION_1 through OPTION_16 hold the same id, so comparing these values cannot tell one
     * numbered option from another; only ADD is distinct.
     */
    public static final int OPTION_1 = com.linecorp.caldanor.R.string.imgly_sticker_option;
    public static final int OPTION_3 = com.linecorp.caldanor.R.string.imgly_sticker_option;
    public static final int OPTION_4 = com.linecorp.caldanor.R.string.imgly_sticker_option;
    public static final int OPTION_5 = com.linecorp.caldanor.R.string.imgly_sticker_option;
    public static final int OPTION_6 = com.linecorp.caldanor.R.string.imgly_sticker_option;
    public static final int OPTION_7 = com.linecorp.caldanor.R.string.imgly_sticker_option;
    public static final int OPTION_10 = com.linecorp.caldanor.R.string.imgly_sticker_option;
    public static final int OPTION_11 = com.linecorp.caldanor.R.string.imgly_sticker_option;
    public static final int OPTION_12 = com.linecorp.caldanor.R.string.imgly_sticker_option;
    public static final int OPTION_13 = com.linecorp.caldanor.R.string.imgly_sticker_option;
    public static final int OPTION_14 = com.linecorp.caldanor.R.string.imgly_sticker_option;
    public static final int OPTION_16 = com.linecorp.caldanor.R.string.imgly_sticker_option;
}
