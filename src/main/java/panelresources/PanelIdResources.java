package panelresources;

/** Views of the photo editor's tool panels. */
public final class PanelIdResources {
    public static final int brush_tool_panel_list = com.linecorp.caldanor.R.id.brush_tool_panel_list;
}
