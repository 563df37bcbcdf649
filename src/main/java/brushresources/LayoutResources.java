package brushresources;

/** Layouts of the photo editor's brush tool. */
public final class LayoutResources {
    public static final int panel_tool_brush = com.linecorp.caldanor.R.layout.imgly_panel_tool_brush;
}
