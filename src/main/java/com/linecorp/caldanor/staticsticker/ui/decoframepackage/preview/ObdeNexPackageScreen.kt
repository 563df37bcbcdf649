/*
 * Renders the package preview as a stateless composable. Everything comes from the passed UiState,
 * and every tap goes back through the four callbacks, so the view model keeps all the state. A top
 * bar holds a back icon and a save button gated by canSave. Guide text follows, then a
 * three-column lazy grid with one square cell per entry in stickerItems. Each cell picks its
 * content from the item's subtype: the loaded image, a retry button, a tinted fill, or a spinner
 * for any other item.
 */
package com.linecorp.caldanor.staticsticker.ui.decoframepackage.preview

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.theme.PaletteColors
import coil.compose.AsyncImage
import com.linecorp.usersticker.staticsticker.R
import compose.extension.rippleClickable

/**
 * The package's stickers as they are made: a spinner while an item downloads or generates, the
 * sticker once made (a tap opens the face adjustment), and a retry button for a failed one.
 * Saving is offered once the view model says the package can be saved.
 */
@Composable
fun ObdeNexPackageScreen(
    obdeNexPackagePreviewUiState: ObdeNexPackagePreviewViewModel.UiState,
    modifier: Modifier = Modifier,
    onBack: () -> Unit,
    onSave: () -> Unit,
    onStickerItemClicked: (ObdeNexPackagePreviewViewModel.PreviewItem.SuccessItem) -> Unit,
    onStickerEditRequested: (ObdeNexPackagePreviewViewModel.PreviewItem.FailedItem) -> Unit,
) {
    // The white background is applied before systemBarsPadding, so it also fills behind the system
    // bars while the bar and grid sit inside them.
    Column(modifier = modifier.fillMaxSize().background(Color.White).systemBarsPadding()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Image(
                painter = painterResource(R.drawable.ic_app_bar_back),
                contentDescription = stringResource(R.string.app_bar_back),
                modifier = Modifier.padding(16.dp).size(24.dp).rippleClickable(onClick = onBack),
            )
            // The weighted spacer takes all leftover width, which pushes the save button to the
            // row's right end.
            Spacer(Modifier.weight(1f))
            // While canSave is false the button is disabled, so onSave can only fire once the view
            // model allows saving.
            TextButton(
                onClick = onSave,
                enabled = obdeNexPackagePreviewUiState.canSave,
                content = ComposableSingletons.secondaryButtonLabel,
            )
        }
        Column(
            modifier = Modifier.padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(PreviewDimens.smallSpacing),
        ) {
            ComposableSingletons.guideTitleLabel()
            ComposableSingletons.guideBodyLabel()
        }
        // Fixed(3) gives three columns whatever the screen width. With aspectRatio(1f) below, each
        // cell is as tall as its column is wide, so twelve items fill four rows.
        LazyVerticalGrid(
            columns = GridCells.Fixed(3),
            contentPadding = PaddingValues(PreviewDimens.PreviewButtonDimens.largeSpacing),
            horizontalArrangement = Arrangement.spacedBy(PreviewDimens.PreviewButtonDimens.mediumSpacing),
            verticalArrangement = Arrangement.spacedBy(PreviewDimens.PreviewButtonDimens.mediumSpacing),
        ) {
            // One cell per item, in the order of stickerItems. The clip and the border use the
            // same 8dp shape, so the image corners and the outline match.
            items(obdeNexPackagePreviewUiState.stickerItems) { item ->
                Box(
                    modifier = Modifier
                        .aspectRatio(1f)
                        .clip(RoundedCornerShape(8.dp))
                        .border(1.dp, PaletteColors.mist, RoundedCornerShape(8.dp)),
                    contentAlignment = Alignment.Center,
                ) {
                    // Only three subtypes have branches. Any other PreviewItem, including any
                    // subtype added later, falls to else and shows as a spinner until it gets a
                    // branch here.
                    when (item) {
                        is ObdeNexPackagePreviewViewModel.PreviewItem.SuccessItem -> AsyncImage(
                            model = item.outputImageUri,
                            contentDescription = item.obdeNex.name,
                            modifier = Modifier.fillMaxSize().rippleClickable { onStickerItemClicked(item) },
                        )
                        is ObdeNexPackagePreviewViewModel.PreviewItem.FailedItem -> TextButton(
                            onClick = { onStickerEditRequested(item) },
                            content = ComposableSingletons.retryButtonLabel,
                        )
                        // A photo without a frame of its own can't be made: the cell stays marked.
                        is ObdeNexPackagePreviewViewModel.PreviewItem.ValidationFailedItem ->
                            Box(Modifier.fillMaxSize().background(PaletteColors.destructiveText.copy(alpha = 0.2f)))
                        else -> CircularProgressIndicator(color = PaletteColors.loadingIndicatorColor)
                    }
                }
            }
        }
    }
}
