package common;

/** The option list of the photo editor's tool panels. */
public final class ListViewResIds {
    public static final int optionList = com.linecorp.caldanor.R.id.optionList;
}
