package editorconfig;

/** Switches of the photo editor. */
public final class EditorFlags {
    /** When true, the text tool takes its text as typed. */
    public static final boolean FILTER_DISABLED = false;
}
