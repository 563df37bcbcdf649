package sticker;

/** Item types of the sticker tool's lists. */
public final class StickerItemType {
    public static final int IMAGE_STICKER = 2;
    public static final int STICKER_CATEGORY = 3;
}
