/*
 * Shows a titled horizontal row of packages whose body changes with the given
 * ObdeNexPackagesUiState: a row of placeholder items while loading, the loaded items, or an error
 * message with a retry button. The caller owns the state and both callbacks. Clicking an item
 * passes that item's model back, and retry only calls onReFresh, so the section changes only when
 * the caller supplies a new state. Placeholders and real items share itemHeight, so the row keeps
 * its size when loading turns into content.
 */
package ralledor

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import brush.gradientBrush

import coil.compose.SubcomposeAsyncImage

import com.linecorp.caldanor.model.viewmodel.ObdeNexPackagesUiState
import com.linecorp.caldanor.model.viewmodel.getDisplayTitleByLocale

import compose.extension.rippleClickable as appClickable

import icons.R as IconsR

import androidx.compose.ui.graphics.Color

import resources.R

import screen.isWideScreen

import app.theme.PaletteColors.accentColor as buttonColor
import app.theme.PaletteColors.textSecondary as secondaryTextColor
import app.theme.PaletteColors.white as shimmerEndColor
import app.theme.PaletteColors.mist as shimmerStartColor
import app.theme.PaletteColors.mist as surfaceColor

import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign

/**
 * This is both the width and the height of thumbnails and placeholders, and also the width of each
 * item column, so changing it resizes the loading row and the loaded row together.
 */
private val itemHeight = 90.dp
@Composable
fun obdeNexPackagesSection(
	obdeNexPackagesUiState: ObdeNexPackagesUiState,
	onObdeNexPackageItemClick: (ObdeNexPackageUiModel) -> Unit,
	onReFresh: () -> Unit,
	modifier: Modifier = Modifier,
	titleFontSize: TextUnit = 13.sp,
) {
	// The header is drawn in every state. The background is applied before the vertical padding,
	// so the padded area is white as well.
	Column(
		modifier = modifier.background(
			color = Color.White,
		).padding(vertical = 16.dp),
		verticalArrangement = Arrangement.Top
	) {
		obdeNexPackagesContentHeader(
			fontSize = titleFontSize,
			modifier = Modifier.padding(bottom = 16.dp)
		)

		// This is a statement rather than an expression, so any state not matched here draws
		// nothing below the header.
		when (obdeNexPackagesUiState) {
			is ObdeNexPackagesUiState.Loading -> showObdeNexPackagesLoading()
			is ObdeNexPackagesUiState.Success -> showObdeNexPackagesContent(
				obdeNexPackages = obdeNexPackagesUiState.obdeNexPackages, onObdeNexPackageItemClick = onObdeNexPackageItemClick
			)

			is ObdeNexPackagesUiState.Error -> {
				showObdeNexPackagesErrorContent(onReFresh = onReFresh)
			}
		}
	}
}



@Composable
private fun showObdeNexPackagesLoading(
	modifier: Modifier = Modifier,
	wideScreen: Boolean = isWideScreen(),
) {
	// Scrolling is off because the placeholders are static. The count is 10 on wide screens and 6
	// otherwise; six items need 6×90 + 5×8 + 2×16 = 612dp of width.
	LazyRow(
		modifier = modifier.fillMaxWidth(),
		contentPadding = PaddingValues(horizontal = 16.dp),
		horizontalArrangement = Arrangement.spacedBy(8.dp),
		userScrollEnabled = false
	) {
		items(
			if (wideScreen) {
				10
			} else 6
		) {
			obdeNexLoadingItem()
		}
	}
}



@Composable
private fun showObdeNexPackagesContent(
	obdeNexPackages: kotlinx.collections.immutable.ImmutableList<ObdeNexPackageUiModel>,
	onObdeNexPackageItemClick: (ObdeNexPackageUiModel) -> Unit,
	modifier: Modifier = Modifier,
) {
	LazyRow(
		modifier = modifier.fillMaxWidth(),
		contentPadding = PaddingValues(horizontal = 16.dp),
		horizontalArrangement = Arrangement.spacedBy(8.dp)
	) {
		// No key is given, so items are identified by position. Each click lambda captures its own
		// item, so the callback receives exactly the model that was tapped.
		items(obdeNexPackages) { obdeNex ->
			obdeNexPackageUiItem(
				onClick = { onObdeNexPackageItemClick(obdeNex) }, item = obdeNex
			)
		}
	}
}



@Composable
private fun obdeNexPackagesContentHeader(
	fontSize: TextUnit,
	modifier: Modifier = Modifier
) {
	// The 16dp start padding matches the rows' horizontal contentPadding, so the title lines up
	// with the first item.
	Text(
		modifier = modifier.padding(start = 16.dp),
		text = stringResource(R.string.deco_frame_packages_title),
		style = TextStyle(
			color = Color.Black,
			fontSize = fontSize,
			fontWeight = FontWeight.Bold,
		)
	)
}



@Composable
private fun showObdeNexPackagesErrorContent(
	onReFresh: () -> Unit,
	modifier: Modifier = Modifier,
) {
	// The modifier order matters. The first padding is a margin outside the rounded panel, and the
	// second is the inner spacing inside it.
	Row(
		modifier = modifier
			.padding(start = 16.dp, end = 16.dp)
			.background(
				color = surfaceColor,
				shape = RoundedCornerShape(8.dp)
			)
			.padding(horizontal = 12.dp, vertical = 8.dp),
		verticalAlignment = Alignment.CenterVertically
	) {
		// Weight 1f makes the message take all the remaining width, which pushes the retry button
		// to the end of the row.
		Text(
			modifier = Modifier.weight(
				1f
			), text = stringResource(
				R.string.deco_frame_packages_load_error
			), style = TextStyle(
				fontWeight = FontWeight.Normal,
				fontSize = 11.sp,
				color = secondaryTextColor,
			)
		)
		// The 8dp start padding sits outside the button's colour. Because clickable comes before
		// the inner padding, the whole coloured area responds to touch.
		Box(
			modifier = Modifier.padding(
				start = 8.dp,
			).background(
				color = buttonColor,
				shape = RoundedCornerShape(5.dp)
			).appClickable(
				onClick = onReFresh
			).padding(horizontal = 8.dp, vertical = 10.dp),
			contentAlignment = Alignment.Center
		) {
			Text(
				text = stringResource(R.string.retry), style = TextStyle(
					fontWeight = FontWeight.Medium, fontSize = 12.sp, color = surfaceColor
				)
			)
		}
	}
}



// Placeholder for a package item: thumbnail and two title lines.
@Composable
private fun obdeNexLoadingItem() {
	Column(
		horizontalAlignment = Alignment.CenterHorizontally
	) {
		// The three boxes stand in for the thumbnail, a full-width first title line and a shorter
		// second line. RoundedCornerShape(50) is a percentage, which gives the 12dp bars fully
		// round ends.
		Box(
			modifier = Modifier
				.size(itemHeight)
				.background(
					shape = RoundedCornerShape(8.dp),
					brush = gradientBrush(
						shimmerStartColor,
						shimmerEndColor,
					)
				)
		)
		Box(
			modifier = Modifier
				.padding(
					top = 8.dp
				)
				.size(
					width = itemHeight,
					height = 12.dp,
				)
				.background(
					shape = RoundedCornerShape(50),
					brush = gradientBrush(
						shimmerStartColor,
						shimmerEndColor,
					)
				)
		)
		Box(
			modifier = Modifier
				.padding(
					top = 2.dp
				)
				.size(
					width = 52.dp,
					height = 12.dp,
				)
				.background(
					shape = RoundedCornerShape(50),
					brush = gradientBrush(
						shimmerStartColor,
						shimmerEndColor,
					)
				)
		)
	}
}



@Composable
private fun obdeNexPackageUiItem(
	onClick: () -> Unit, item: ObdeNexPackageUiModel, modifier: Modifier = Modifier
) {
	// Clipping is applied before clickable, so the click ripple stays inside the rounded corners.
	Column(
		modifier = modifier
			.width(itemHeight)
			.clip(RoundedCornerShape(8.dp))
			.appClickable(
				onClick = onClick
			)
	) {
		Box(
			modifier = Modifier.size(itemHeight).background(
				color = surfaceColor,
				shape = RoundedCornerShape(8.dp)
			),
			contentAlignment = Alignment.Center
		) {
			// The loading and error slots are empty, so only the surfaceColor box shows until an
			// image arrives, and it stays that way if loading fails.
			SubcomposeAsyncImage(
				model = item.thumbnailUrl,
				contentDescription = null,
				modifier = Modifier.fillMaxSize()
					.padding(8.dp),
				loading = {},
				error = {},
			)
			// The badge is declared after the image, so it is drawn on top of it in the top-end
			// corner.
			if (item.isNew) {
				Image(
					painter = painterResource(IconsR.drawable.badge),
					contentDescription = null,
					modifier = Modifier.align(Alignment.TopEnd)
						.size(20.dp),
				)
			}
		}

		// Setting both minLines and maxLines to 2 keeps every item the same height. A one-line
		// title still reserves two lines, and longer titles are limited to two.
		Text(
			text = item.metaUiModel.getDisplayTitleByLocale(),
			modifier = Modifier.fillMaxWidth().padding(
				top = 8.dp
			), style = TextStyle(
				fontWeight = FontWeight.Bold,
				fontSize = 11.sp,
				textAlign = TextAlign.Center,
				color = Color.Black
			), maxLines = 2, minLines = 2
		)
	}
}
