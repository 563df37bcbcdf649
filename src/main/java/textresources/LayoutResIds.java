package textresources;

/** Layouts of the photo editor's text tools. */
public final class LayoutResIds {
    public static final int TEXT_TOOL = com.linecorp.caldanor.R.layout.imgly_panel_tool_text;
    public static final int TEXT_FONT_OPTION = com.linecorp.caldanor.R.layout.imgly_panel_tool_font;
}
