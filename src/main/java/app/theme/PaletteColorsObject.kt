/*
 * Maps role names onto the palette values, so screens name a role rather than a raw colour. Many
 * roles share a value; for example, primary, accent, highlight and selectedColor all use
 * green06C755. Changing a palette value therefore changes every role built on it. Pointing one
 * role at a different value changes that role alone.
 */
package app.theme

import androidx.compose.ui.graphics.Color

/**
 * Named roles over the palette in PaletteColors.kt, as the screens read them
 * (PaletteColors.primaryText, PaletteColors.weak, ...). Several roles may share one palette value.
 */
object PaletteColors {
    /**
     * primary and primaryColor hold the same value. ObdeNexDownloadManagementScreen draws the
     * border of selected frames with primary.
     */
    val primary = green06C755
    val primaryColor = green06C755
    val secondaryColor = Color.White
    val accentColor = gray11
    val white = Color.White
    val mist = grayDF
    /**
     * background is gray11, while backgroundColor further down is white; the two names are
     * separate roles and cannot be swapped.
     */
    val background = gray11
    val surfaceBackground = blackAlphaCC
    val primaryText = gray11
    /**
     * StickerCountText uses this as its default text colour.
     */
    val textSecondary = gray94
    val weak = gray61
    val dialogTitle = gray11
    val dialogMessage = gray61
    val dialogButton = Color.White
    val cancelColor = gray77
    val normalActionColor = green33C659
    val dangerActionColor = redFF334B
    val normalToneColor = green248F40
    val dangerToneColor = redE5172F
    val loadingIndicatorColor = green33C659
    val defaultTextColor = gray11
    val black = Color.Black
    val itemBackground = green06C755
    val animatedItemBackground = green248F40

    // Roles of the editor's bars, panels and sliders.
    val accent = green06C755
    val primaryAccent = green06C755
    val negativeAccent = redFF334B
    val IconEnabled = Color.White
    val IconDisabled = gray61
    /**
     * The editor's content and tool roles are white or gray94; disabled states use gray61.
     */
    val contentPrimary = Color.White
    val contentDisabled = gray61
    val toolPrimary = Color.White
    val toolSecondary = gray94
    val secondaryContent = gray94
    val toolItemBackground = gray1F
    val surface = gray17
    val surfaceVariant = gray1F
    val surfaceHighlight = gray30
    val secondaryBackground = gray1A
    val tileBackground = gray1F
    val tooltipBackground = gray3F
    val subText = gray94
    val trackInactive = gray3F
    val progressTrack = gray3F
    val dragHandle = gray61
    val actionInactive = gray61
    val Gray1 = grayF5
    val Gray3 = grayC8
    val Gray5 = gray77
    val RedColor = redFF334B
    val GreenColor = green06C755

    // The sticker folder screens (app/stickerlist, app/seldanex, caldanor/compose/ui).
    val textPrimary = gray11
    val textTertiary = grayB7
    val textDisabled = grayC8
    val secondaryText = gray94
    val secondaryTextColor = gray94
    val disabledText = grayC8
    val destructiveText = redFF334B
    val emphasisColor = green06C755
    val highlight = green06C755
    /**
     * SelectStickerScaffold draws the border of picked stickers in this colour.
     */
    val selectedColor = green06C755
    val inactive = grayC8
    val gray = gray61
    val noticeIcon = gray94
    val border = grayE8
    val borderColor = grayE8
    val divider = grayE8
    val placeholderBorder = grayDF
    val backgroundColor = Color.White
    /**
     * SelectStickerScaffold fills every sticker cell with this colour, whether the sticker is
     * picked or not.
     */
    val backgroundSecondary = grayF7
    val fieldBackground = grayF7
    val sheetBackground = grayF5
    val previewPlaceholder = grayDF
    val stickerPlaceholder = grayEF
    val barBackground = Color.White
    val DisabledBackground = grayEF
    val BarBackgroundDisabled = gray55

    // The packaging screens (caldanor/compose/ui, app/sticker/ui/StickerPackagePreview.kt).
    val headerText = gray61
    val priceText = green06C755
    val noticeText = redFF334B

    // The AI sticker screens (zenretia/ui): the generated-sticker cards and buttons, and each art
    // style's card (primary) with its thumbnail border (secondary).
    val cardBackground = grayF5
    val cardBorder = grayDF
    val progressIndicator = green06C755
    val buttonSecondary = gray55
    val buttonDisabled = grayC8
    /**
     * Each art style's pair is written as Color literals rather than palette names, so changing
     * the palette leaves these roles untouched.
     */
    val jpAnimePrimary = Color(0xFFFFD6E8)
    val jpAnimeSecondary = Color(0xFFFF7DB4)
    val sketchPrimary = Color(0xFFDCE6F2)
    val sketchSecondary = Color(0xFF7A93B8)
    val crochetPrimary = Color(0xFFFFEBC2)
    val crochetSecondary = Color(0xFFF2B544)
    val cubismPrimary = Color(0xFFE6DCFF)
    val cubismSecondary = Color(0xFF9C7BEA)

    // The editor's frame panel (elleto): frame tiles and the detected-face list.
    fun selectionBorder() = green06C755
    fun selectedBackground() = gray30
    fun loadingIndicator() = green33C659
    fun downloadIconTint() = Color.White
    val faceListBackground = Color.White
    val selectedFaceBorder = green06C755
}
