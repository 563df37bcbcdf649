package adjustment;

/** Views of the photo editor's adjustment tool. */
public final class ViewResIds {
    public static final int quickOptionList = com.linecorp.caldanor.R.id.quickOptionList;
    public static final int seekBar = com.linecorp.caldanor.R.id.seekBar;
}
