package common;

/** Icons of the sticker options 8 and 9. */
public final class ExtraOptionType {
    public static final int OPTION_8 = com.linecorp.caldanor.R.drawable.imgly_icon_option;
    public static final int OPTION_9 = com.linecorp.caldanor.R.drawable.imgly_icon_option;
}
