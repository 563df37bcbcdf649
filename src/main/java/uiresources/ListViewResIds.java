package uiresources;

/** Lists and bars of the photo editor. */
public final class ListViewResIds {
    public static final int actionBar = com.linecorp.caldanor.R.id.actionBar;
    public static final int horizontalListView = com.linecorp.caldanor.R.id.horizontalListView;
}
