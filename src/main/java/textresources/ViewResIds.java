/*
 * Copies the view ids of the app's generated R class into plain Java constants, so callers can
 * read them from this class by name.
 */
package textresources;

/** Views of the photo editor's text tools. */
public final class ViewResIds {
    public static final int editText = com.linecorp.caldanor.R.id.editText;
    public static final int blurView = com.linecorp.caldanor.R.id.blurView;
    public static final int contentView = com.linecorp.caldanor.R.id.contentView;
    public static final int expandView = com.linecorp.caldanor.R.id.expandView;
    public static final int bigListView = com.linecorp.caldanor.R.id.bigListView;
}
