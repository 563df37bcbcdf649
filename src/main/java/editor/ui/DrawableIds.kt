/*
 * Gathers the editor's drawable resource ids in one object so bars and panels refer to icons by
 * property name; each value is set once, when the object is first used.
 */
package editor.ui

/** The icons of the editor's bars, panels and buttons. */
object DrawableIds {
    val CHECK = R.drawable.editor_check
    val LAYER_ORDER = R.drawable.editor_layer_order
    val LAYER_ORDER_ACTIVE = R.drawable.editor_layer_order_active
    val PAUSE = R.drawable.editor_pause
    val PLAY = R.drawable.editor_play
    /**
     * REDO and redo both hold editor_redo, so they give the same id; editing one line leaves the
     * other unchanged.
     */
    val REDO = R.drawable.editor_redo
    /**
     * The _ALT icons are resources of their own, apart from REDO and UNDO.
     */
    val REDO_ALT = R.drawable.editor_redo_alt
    /**
     * UNDO and undo likewise both hold editor_undo.
     */
    val UNDO = R.drawable.editor_undo
    val UNDO_ALT = R.drawable.editor_undo_alt
    val adjustment = R.drawable.editor_adjustment
    val alignBottomIcon = R.drawable.editor_align_bottom_icon
    val alignCenterHorizontalIcon = R.drawable.editor_align_center_horizontal_icon
    val alignCenterVerticalIcon = R.drawable.editor_align_center_vertical_icon
    val alignLeftIcon = R.drawable.editor_align_left_icon
    val alignRightIcon = R.drawable.editor_align_right_icon
    val alignTopIcon = R.drawable.editor_align_top_icon
    val brush = R.drawable.editor_brush
    val clear = R.drawable.editor_clear
    val close = R.drawable.editor_close
    val confirm = R.drawable.editor_confirm
    val crop = R.drawable.editor_crop
    val decoSticker = R.drawable.editor_deco_sticker
    val deselectIcon = R.drawable.editor_deselect_icon
    val filter = R.drawable.editor_filter
    val ic_color_roulette = R.drawable.editor_color_roulette
    /**
     * Each _selected icon is a separate drawable from its plain counterpart above it.
     */
    val ic_color_roulette_selected = R.drawable.editor_color_roulette_selected
    val ic_pen = R.drawable.editor_pen
    val ic_small = R.drawable.editor_small
    val ic_small_selected = R.drawable.editor_small_selected
    val lockIcon = R.drawable.editor_lock_icon
    val menuIcon = R.drawable.editor_menu_icon
    val obdeNex = R.drawable.editor_obde_nex
    val originalMediaToggle = R.drawable.editor_original_media_toggle
    val redo = R.drawable.editor_redo
    /**
     * retryImage1 to retryImage4 are four separate resources with no list over them, so each is
     * reached by its own name.
     */
    val retryImage1 = R.drawable.editor_retry_image1
    val retryImage2 = R.drawable.editor_retry_image2
    val retryImage3 = R.drawable.editor_retry_image3
    val retryImage4 = R.drawable.editor_retry_image4
    val save = R.drawable.editor_save
    val shape = R.drawable.editor_shape
    val text = R.drawable.editor_text
    val topBack = R.drawable.editor_top_back
    val topOutputSetting = R.drawable.editor_top_output_setting
    val undo = R.drawable.editor_undo
    val visibleIcon = R.drawable.editor_visible_icon
    val debugOutput = R.drawable.editor_debug_output

    // The frame panel's tiles (elleto)
    val downloadIcon = R.drawable.editor_download_icon
    /**
     * downloadErrorIcon and obdeNexError are separate drawables from downloadIcon and obdeNex.
     */
    val downloadErrorIcon = R.drawable.editor_download_error_icon
    val newBadge = R.drawable.editor_new_badge
    val obdeNexError = R.drawable.editor_obde_nex_error
}
