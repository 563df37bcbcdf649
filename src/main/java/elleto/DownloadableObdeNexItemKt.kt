/*
 * Draws a tile with an animated preview image, overlays that show download progress or state, and
 * an optional "new" badge in the top-end corner. When the tile is selected it gets a filled
 * background and an animated border, and it stops taking clicks. The image is dimmed until the
 * state is Downloaded. The center shows a spinner while downloading, a tinted download icon when
 * not yet downloaded, an error icon on error, and nothing otherwise.
 */
package elleto

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import app.apng2.AnimationType
import app.apng2.ApngAsyncImage
import app.apng2.rememberApngAnimationController

import app.theme.PaletteColors

import compose.extension.rippleClickable

import lanmetec.ObdeNexState

import editor.ui.DrawableIds

@Composable
fun DownloadableObdeNexItem(
  imageUrl: Any,
  downloadState: ObdeNexState,
  isSelected: Boolean,
  isNew: Boolean,
  onClick: () -> Unit,
  modifier: Modifier = Modifier,
) {
  // The border is always 2dp wide and only its color animates toward transparent, so selecting a
  // tile never changes its layout size.
  val borderColor by animateColorAsState(
    targetValue = if (isSelected) {
      PaletteColors.selectionBorder()
    } else Color.Transparent,
    label = "obdeNexSelectionBorder"
  )
  val shape = RoundedCornerShape(4.dp)
  // Clicks are off while the tile is selected, so tapping the current item again never calls
  // onClick.
  Box(
    modifier = modifier
      .then(
        if (isSelected) {
          // When the tile is not selected, the bare Modifier leaves the chain unchanged, so no
          // background is drawn.
          Modifier.background(
            color = PaletteColors.selectedBackground(),
            shape = shape
          )
        } else {
          Modifier
        }
      )
      .border(
        width = 2.dp,
        color = borderColor,
        shape = shape
      )
      .rippleClickable(enabled = !isSelected, onClick = onClick)
  ) {
    // Every state other than Downloaded, including Downloading and Error, draws the preview at
    // 0.75 alpha.
    ApngAsyncImage(
      modifier = Modifier
        .fillMaxSize()
        .padding(4.dp)
        .alpha(
          if (downloadState == ObdeNexState.Downloaded) 1f else 0.75f
        ),
      data = imageUrl,
      contentDescription = null,
      animationController = rememberApngAnimationController(AnimationType.Preview),
    )
    // Download State Icon
    if (downloadState == ObdeNexState.Downloading) {
      // The spinner replaces the state icon. In the other branch, Error and NotDownloaded map to
      // drawables, and any other state maps to null, so no icon is drawn.
      CircularProgressIndicator(
        modifier = Modifier
          .size(size = 20.dp)
          .padding(2.dp)
          .align(Alignment.Center),
        color = PaletteColors.loadingIndicator(),
        strokeWidth = 2.dp
      )
    } else {
      (
        when (downloadState) {
          is ObdeNexState.Error -> DrawableIds.downloadErrorIcon
          is ObdeNexState.NotDownloaded -> DrawableIds.downloadIcon
          else -> null
        }
        )?.also { iconId ->
        Image(
          modifier = Modifier
            .size(size = 20.dp)
            .align(Alignment.Center),
          painter = painterResource(id = iconId),
          contentDescription = null,
          colorFilter = if (downloadState is ObdeNexState.NotDownloaded) {
            // Only the download icon is tinted; the error icon keeps its own colors.
            ColorFilter.tint(
              color = PaletteColors.downloadIconTint()
            )
          } else {
            null
          }
        )
      }
    }
    // The badge is added last, so it draws above the image and the center icon.
    if (isNew) {
      NewBadge()
    }
  }
}
/**
 * As a BoxScope extension it can align itself to TopEnd: a 12dp badge inset 4dp from the top and
 * end edges.
 */
@Composable
private fun BoxScope.NewBadge() {
  ApngAsyncImage(
    modifier = Modifier
      .align(
        alignment = Alignment.TopEnd
      )
      .padding(
        top = 4.dp,
        end = 4.dp
      )
      .size(12.dp),
    data = DrawableIds.newBadge,
    contentDescription = null
  )
}
