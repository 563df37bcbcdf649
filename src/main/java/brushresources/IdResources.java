/*
 * Re-exports the brush tool's view ids from the caldanor R class as constants of this package, so
 * code here can refer to them by short names.
 */
package brushresources;

/** Views of the photo editor's brush tool. */
public final class IdResources {
    public static final int brush_settings_slider = com.linecorp.caldanor.R.id.brush_settings_slider;
    public static final int brush_preview_popup = com.linecorp.caldanor.R.id.brush_preview_popup;
    public static final int brush_settings_quick_list = com.linecorp.caldanor.R.id.brush_settings_quick_list;
    public static final int preview_view = com.linecorp.caldanor.R.id.preview_view;
}
