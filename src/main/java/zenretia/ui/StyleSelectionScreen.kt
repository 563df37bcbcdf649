/*
 * Shows a screen where the user picks one of the four art styles in a fixed two-column grid and
 * then presses a button to continue. The chosen style is held as state in StyleSelectionScreen and
 * passed down through StyleSelectionContent and StyleSelectionLayout to each card. Card taps and
 * the button press come back up as callbacks. The button stays disabled until a style is picked.
 * When enabled is true, the button opens a modal guideline sheet, and its confirm button passes
 * the style to onGuidelineConfirmClick; otherwise the style goes straight to onStyleSelect.
 */
package zenretia.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.AppBarDefaults
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.Text
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import imagegen.ArtStyle
import kotlinx.coroutines.launch
import zenretia.R.string as ZenreTiaStrings
import zenretia.R.drawable as Thumbnails
import common.R.string as StringIds
import app.theme.PaletteColors
import app.ui.component.LcsAppBar
import compose.extension.rippleClickable

/**
 * List order is the grid order, two cards per row. Each entry pairs a thumbnail drawable and the
 * ArtStyle reported on selection with two palette colors. The grid does not scroll, so every entry
 * has to fit in the space above the button.
 */
private val styles = listOf(
    StyleOption(
        Thumbnails.jpAnime,
        ArtStyle.JP_ANIME,
        PaletteColors.jpAnimePrimary,
        PaletteColors.jpAnimeSecondary
    ),
    StyleOption(
        Thumbnails.sketch,
        ArtStyle.SKETCH,
        PaletteColors.sketchPrimary,
        PaletteColors.sketchSecondary
    ),
    StyleOption(
        Thumbnails.crochet,
        ArtStyle.CROCHET,
        PaletteColors.crochetPrimary,
        PaletteColors.crochetSecondary
    ),
    StyleOption(
        Thumbnails.cubism,
        ArtStyle.CUBISM,
        PaletteColors.cubismPrimary,
        PaletteColors.cubismSecondary
    )
)

/**
 * A selected card clips its outer box to the larger radius. The inner colored box always uses
 * unselectedShape.
 */
private val unselectedShape = RoundedCornerShape(16.dp)
private val selectedShape = RoundedCornerShape(20.dp)

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun StyleSelectionScreen(
    enabled: Boolean,
    onGuidelineConfirmClick: (ArtStyle) -> Unit,
    onStyleSelect: (ArtStyle) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Starts as null, so the button is disabled until a card is tapped. Plain remember keeps the
    // value across recompositions but not across a configuration change.
    var selectedStyle by remember { mutableStateOf<ArtStyle?>(null) }
    // With skipHalfExpanded, the sheet moves between hidden and fully expanded and never stops
    // half open.
    val sheetState = rememberModalBottomSheetState(ModalBottomSheetValue.Hidden, skipHalfExpanded = true)
    // Needed because show and hide are suspend calls, but they start from plain click lambdas.
    val coroutineScope = rememberCoroutineScope()

    // selectedStyle is read when "got it" is tapped. The sheet only opens once a style is set, so
    // the callback normally fires before the hide starts.
    ModalBottomSheetLayout(
        sheetContent = {
            ZenreTiaGuidelineBottomSheetContent(
                onGotItClick = {
                    selectedStyle?.let(onGuidelineConfirmClick)
                    coroutineScope.launch { sheetState.hide() }
                }
            )
        },
        sheetState = sheetState,
        sheetShape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp)
    ) {
        // This inner onStyleSelect only records the tapped card. The caller's onStyleSelect runs
        // only when the button is pressed while enabled is false.
        StyleSelectionContent(
            selectedStyle = selectedStyle,
            onStyleSelect = { selectedStyle = it },
            onClick = {
                // When enabled, the guideline sheet is shown before the style is confirmed
                selectedStyle?.let {
                    // Here enabled means "show the guideline sheet first". It does not control
                    // whether the button can be clicked.
                    if (enabled) {
                        coroutineScope.launch { sheetState.show() }
                    } else {
                        onStyleSelect(it)
                    }
                }
            },
            modifier = modifier
        )
    }
}

/**
 * A fixed 152dp pill. Clipping comes before background and the ripple so the press effect stays
 * inside the rounded shape. Padding comes after rippleClickable, so the padded area also responds
 * to taps.
 */
@Composable
private fun SelectPhotoButton(
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier
            .width(152.dp)
            .clip(RoundedCornerShape(50.dp))
            .background(
                color = if (enabled) Color.Black else PaletteColors.buttonDisabled,
                shape = RoundedCornerShape(50.dp)
            )
            .rippleClickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 24.dp, vertical = 16.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = stringResource(StringIds.selectPhoto),
            color = Color.White,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

/**
 * A centered heading above the grid, with no bottom padding.
 */
@Composable
private fun SelectStyleTitle() {
    Text(
        text = stringResource(ZenreTiaStrings.selectStyleTitle),
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, top = 24.dp, end = 16.dp),
        color = Color.Black,
        fontSize = 28.sp,
        fontWeight = FontWeight.Black,
        textAlign = TextAlign.Center
    )
}

/**
 * The card is 3:4 (width:height). When selected, it draws a 3dp ring in the style's background
 * color and then insets the inner box by 5dp, leaving a gap between ring and fill. When
 * unselected, the border width and inset are zero, so the inner box fills the whole card.
 */
@Composable
private fun StyleSelectionCard(
    style: StyleOption,
    isSelected: Boolean,
    onClick: () -> Unit
) {
    val shape = if (isSelected) selectedShape else unselectedShape

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(0.75f)
            .clip(shape)
            .border(
                width = if (isSelected) 3.dp else 0.dp,
                color = style.backgroundColor,
                shape = selectedShape
            )
            .padding(if (isSelected) 5.dp else 0.dp)
            .rippleClickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clip(unselectedShape)
                .background(style.backgroundColor),
            contentAlignment = Alignment.Center
        ) {
            // A square thumbnail inset 8dp on each side and cropped to fill. The white background
            // shows through transparent pixels. It has no content description, so screen readers
            // skip it.
            Image(
                painter = painterResource(style.thumbnail),
                contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 8.dp)
                    .aspectRatio(1f)
                    .clip(RoundedCornerShape(12.dp))
                    .background(Color.White)
                    .border(2.dp, style.imageBorderColor, RoundedCornerShape(12.dp)),
                contentScale = ContentScale.Crop
            )
        }
    }
}

/**
 * Draws the gradient first and the layout on top, in the same Box. The caller's modifier applies
 * to this Box.
 */
@Composable
private fun StyleSelectionContent(
    selectedStyle: ArtStyle?,
    onStyleSelect: (ArtStyle) -> Unit,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Box(modifier = modifier) {
        GradientScreenBackground()
        StyleSelectionLayout(
            selectedStyle = selectedStyle,
            onStyleSelect = onStyleSelect,
            onClick = onClick
        )
    }
}

@Composable
private fun StyleSelectionLayout(
    selectedStyle: ArtStyle?,
    onStyleSelect: (ArtStyle) -> Unit,
    onClick: () -> Unit
) {
    // The navigation-bar inset keeps the button above the system bar. The app bar handles the top
    // inset through its own window insets.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .windowInsetsPadding(WindowInsets.navigationBars),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // A transparent bar with an empty navigation icon. It reserves the top space while letting
        // the gradient show through.
        LcsAppBar(
            backgroundColor = Color.Transparent,
            navigationIcon = {},
            windowInsets = AppBarDefaults.topAppBarWindowInsets
        )
        SelectStyleTitle()
        // weight(1f) gives the grid all the height between the title and the button, and the grid
        // is centered in it.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .padding(horizontal = 16.dp),
            contentAlignment = Alignment.Center
        ) {
            // Worked example: on a 360dp-wide screen, 16dp padding on each side leaves 328dp.
            // Subtracting the 8dp gap and splitting in two gives 160dp per card, so each card is
            // about 213dp tall. widthIn caps the grid at 400dp, which keeps cards from growing on
            // wide screens.
            LazyVerticalGrid(
                columns = GridCells.Fixed(2),
                modifier = Modifier
                    .widthIn(max = 400.dp)
                    .fillMaxWidth()
                    .wrapContentHeight(),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                userScrollEnabled = false
            ) {
                // A card counts as selected when its ArtStyle equals the remembered one, so at
                // most one card is highlighted.
                itemsIndexed(styles) { _, style ->
                    StyleSelectionCard(
                        style = style,
                        isSelected = style.style == selectedStyle,
                        onClick = { onStyleSelect(style.style) }
                    )
                }
            }
        }

        // The button turns on once any style is selected. It stays on because tapping a card
        // replaces the selection but never clears it.
        SelectPhotoButton(
            enabled = selectedStyle != null,
            onClick = onClick,
            modifier = Modifier.padding(bottom = 8.dp)
        )
    }
}
