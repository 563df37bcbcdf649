package editor.font2

import androidx.compose.animation.Crossfade
import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.linecorp.caldanor.model.getProviderDisplayNameByLocale
import editor.ui.component.EditorSheetCommonErrorLayout as ErrorContent
import designsystem.R
import fontdownload.DownloadState as FontDownloadState
import fontdownload.DownloadFontItemUiState as FontItem
import fontdownload.FontListState as FontListUiState
import compose.extension.rippleClickable as appClickable
import app.compose.layout.useTabletLayout as isTablet
import app.theme.PaletteColors.textSecondary as ContentSecondary
import app.theme.PaletteColors.RedColor as ErrorColor
import app.theme.PaletteColors.tileBackground as FontItemBackground
import app.theme.PaletteColors.loadingIndicatorColor as ProgressIndicatorColor

/**
 * Reads isTablet on every composition, so the layout follows changes to it, and forceList can
 * still force the list. The reload and item-click callbacks are passed through unchanged.
 */
@Composable
fun EditTextFontList(
    uiState: FontListUiState,
    onFontItemClick: (FontItem) -> Unit,
    onReloadClick: () -> Unit,
    modifier: Modifier = Modifier,
    forceList: Boolean = false,
) {
    // Grid only on tablets, unless a single list is forced
    val showGrid = isTablet() && !forceList
    // The content lambda branches on its own state rather than on uiState, so outgoing content
    // keeps drawing its old state while the fade runs. The 16.dp horizontal padding applies to all
    // three states.
    Crossfade(
        targetState = uiState,
        modifier = modifier
            .padding(horizontal = 16.dp),
        label = "editTextFontState",
    ) { state ->
        when (state) {
            // Loading is matched by equality rather than with is. Its placeholders go into the
            // same grid or list container as Success, so the switch to loaded rows keeps the same
            // layout shape.
            FontListUiState.Loading -> {
                // 로딩 컨텐츠
                if (showGrid) {
                    FontLazyGrid(
                        itemContent = {
                            items(5) {
                                // The placeholder uses the same tile background and 4.dp corner
                                // radius that rows use once they leave Idle.
                                Box(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .height(itemSize)
                                        .background(FontItemBackground, RoundedCornerShape(4.dp))
                                )
                            }
                        }
                    )
                } else {
                    FontLazyColumn(
                        itemContent = {
                            items(5) {
                                Box(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .height(itemSize)
                                        .background(FontItemBackground, RoundedCornerShape(4.dp))
                                )
                            }
                        }
                    )
                }
            }

            is FontListUiState.Error -> {
                // 에러 컨텐츠
                ErrorContent(onReloadClick)
            }

            is FontListUiState.Success -> {
                // 성공 컨텐츠
                if (showGrid) {
                    // No key is given, so the lazy container tracks rows by position in
                    // downloadFontUiStateList.
                    FontLazyGrid(
                        itemContent = {
                            items(state.downloadFontUiStateList) {
                                EditTextFontItem(
                                    font = it,
                                    onItemClick = onFontItemClick,
                                )
                            }
                        }
                    )
                } else {
                    FontLazyColumn(
                        itemContent = {
                            items(state.downloadFontUiStateList) {
                                EditTextFontItem(
                                    font = it,
                                    onItemClick = onFontItemClick,
                                )
                            }
                        }
                    )
                }
            }
        }
    }
}

/**
 * Lays items out in exactly two columns with 8.dp gaps in both directions. The bottom content
 * padding equals the navigation-bar inset plus 40.dp, so the last row can scroll above the system
 * bar. For example, a 48.dp inset gives 88.dp of bottom padding.
 */
@Composable
private fun FontLazyGrid(
    modifier: Modifier = Modifier,
    itemContent: LazyGridScope.() -> Unit,
) {
    val bottomNavigationHeight = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
    val height = bottomNavigationHeight + 40.dp
    val gridItemSpacing = 8.dp
    val gridPadding = PaddingValues(bottom = height)
    LazyVerticalGrid(
        columns = GridCells.Fixed(2),
        modifier = modifier,
        contentPadding = gridPadding,
        verticalArrangement = Arrangement.spacedBy(gridItemSpacing),
        horizontalArrangement = Arrangement.spacedBy(gridItemSpacing),
    ) {
        // Runs the caller's lambda inside the grid scope, which is where the items are added.
        itemContent()
    }
}

/**
 * Single-column counterpart of the grid, with the same bottom padding rule and vertical spacing
 * but no horizontal spacing.
 */
@Composable
private fun FontLazyColumn(
    modifier: Modifier = Modifier,
    itemContent: LazyListScope.() -> Unit,
) {
    val bottomNavigationHeight = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
    val height = bottomNavigationHeight + 40.dp
    val listItemSpacing = 8.dp
    val listPadding = PaddingValues(bottom = height)
    LazyColumn(
        modifier = modifier,
        contentPadding = listPadding,
        verticalArrangement = Arrangement.spacedBy(listItemSpacing),
    ) {
        itemContent()
    }
}

/**
 * Serves as both the fixed height of loading placeholders and the minimum height of font rows.
 * Rows can grow past it when the caption wraps to two lines, so real rows may end up taller than
 * the placeholders.
 */
private val itemSize = 45.dp

@Composable
private fun EditTextFontItem(
    font: FontItem,
    onItemClick: (FontItem) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Only the Idle state gets a white tint and a 5%-alpha white background. Every other state
    // uses the secondary content color and the tile background.
    val differentTint = if (font.downloadState == FontDownloadState.Idle) Color.White else ContentSecondary
    val bgColor = if (font.downloadState == FontDownloadState.Idle) Color.White.copy(alpha = 0.05f) else FontItemBackground
    // The tint animates when downloadState changes, while bgColor switches at once.
    val textColor by animateColorAsState(
        targetValue = differentTint,
        label = "editTextFontItemTextColor"
    )

    // Clip comes before the click modifier and the background, so both stay inside the rounded
    // corners. Padding comes last, so the whole padded row is clickable and the minimum height
    // covers the padding too.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(4.dp))
            .appClickable { onItemClick(font) }
            .background(bgColor, RoundedCornerShape(4.dp))
            .defaultMinSize(minHeight = itemSize)
            .padding(horizontal = 8.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weight 1 gives this column all the width the trailing indicator leaves free, so long
        // captions shrink instead of pushing the indicator out.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(end = 8.dp)
        ) {
            // The preview is drawn as an image with a fixed 16.dp height and tinted with the
            // animated text color. The font name serves as its accessibility description.
            AsyncImage(
                model = font.font.previewUrl,
                contentDescription = font.font.name,
                modifier = Modifier.height(16.dp),
                colorFilter = ColorFilter.tint(textColor)
            )

            val copyright = font.font.copyright
            when {
                !copyright.isNullOrEmpty() -> {
                    val providerDisplayName = font.font.provider.getProviderDisplayNameByLocale()
                    Text(
                        text =
                            copyright
                                .takeIf { providerDisplayName.isNotEmpty() }
                                ?.let { "$providerDisplayName $it" } ?: copyright,
                        modifier = Modifier
                            .padding(top = 4.dp),
                        color = ContentSecondary,
                        fontSize = 9.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2
                    )
                }
            }
        }

        // The trailing slot depends on download state. Idle adds nothing there, so the text column
        // gets the full width.
        when (font.downloadState) {
            FontDownloadState.Idle -> Unit

            FontDownloadState.Downloading -> {
                // The spinner is 20.dp, a little smaller than the 24.dp status icons.
                CircularProgressIndicator(
                    modifier = Modifier
                        .size(20.dp),
                    color = ProgressIndicatorColor,
                    strokeWidth = 1.dp,
                )
            }

            FontDownloadState.Completed -> {
                Image(
                    painter = painterResource(R.drawable.ic_font_downloaded),
                    contentDescription = null,
                    modifier = Modifier
                        .size(24.dp)
                )
            }

            is FontDownloadState.Error -> {
                // Error is matched with is, but nothing it carries is shown here. Only the failure
                // icon appears, tinted with the error color.
                Image(
                    painter = painterResource(R.drawable.ic_font_download_failed),
                    contentDescription = null,
                    modifier = Modifier
                        .size(24.dp),
                    colorFilter = ColorFilter.tint(ErrorColor)
                )
            }
        }
    }
}
