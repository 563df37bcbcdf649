package adjustment;

/** Layouts of the photo editor's adjustment tool. */
public final class LayoutResIds {
    public static final int adjustmentPanel = com.linecorp.caldanor.R.layout.imgly_panel_tool_adjustment;
}
