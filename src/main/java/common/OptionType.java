package common;

/** Item types of the photo editor's option lists. */
public final class OptionType {
    public static final int OPTION = 1;
}
