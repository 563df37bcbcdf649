package font;

/** Item types of the font lists. */
public final class FontItemType {
    public static final int FONT = 4;
    public static final int FONT_PREVIEW = 5;
}
