/*
 * Lays out the deco frame package detail from the view model's UiState. A header shows the
 * package's position in the list, a scrolling area holds a square preview and the package texts, a
 * row steps to the previous or next package, and an apply button sits at the bottom. The
 * composable keeps no state of its own: the shown package, loading and error all come from
 * uiState, and every tap goes to a caller's callback. The preview box picks a spinner, an error
 * with a retry button, or the image, in that order of priority.
 */
package com.linecorp.caldanor.staticsticker.ui.decoframepackage.detail

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.R
import coil.compose.AsyncImage
import com.linecorp.caldanor.model.ObdeNexPackageDetail
import com.linecorp.caldanor.model.viewmodel.getDisplayTitleByLocale
import compose.extension.rippleClickable
import ralledor.ObdeNexMetaUIModel

/**
 * The package detail: its preview, title and description, the steps to the previous and next
 * package, and the button that picks the photos for its frames.
 */
@Composable
internal fun detailScreen(
    uiState: ObdeNexPackageDetailViewModel.UiState,
    onBackClick: () -> Unit,
    onPriceClick: () -> Unit,
    onApplySelected: (ObdeNexPackageDetail) -> Unit,
    onPreviousClick: () -> Unit,
    onNextClick: () -> Unit,
) {
    // The detail is nullable, so each part that reads it checks for null first.
    val detail = uiState.displayedObdeNexPackage
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(ObdeNexPackageTheme.surfaceColor)
            .systemBarsPadding()
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Image(
                painter = painterResource(R.drawable.ic_app_bar_back),
                contentDescription = stringResource(R.string.app_bar_back),
                modifier = Modifier.padding(16.dp).size(24.dp).rippleClickable(onClick = onBackClick),
            )
            // targetPackageIndex counts from zero and one is added for display. Index 0 of 12
            // packages therefore reads as 1 of 12.
            Text(
                text = stringResource(R.string.deco_frame_package_detail_count, uiState.targetPackageIndex + 1, uiState.totalPackageCount),
                color = ObdeNexPackageTheme.shadowColor,
                fontSize = 13.sp,
            )
        }
        // weight(1f) gives this scrolling column the height left over by the header, the
        // navigation row and the button, so those stay fixed while only the content scrolls.
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(ObdeNexPackageTheme.contentPadding),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // fillMaxWidth with aspectRatio(1f) makes the preview frame a square as wide as the
            // padded column.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(1f)
                    .background(ObdeNexPackageTheme.highlightColor, RoundedCornerShape(8.dp))
                    .border(2.dp, ObdeNexPackageTheme.borderColor, RoundedCornerShape(8.dp)),
                contentAlignment = Alignment.Center,
            ) {
                // Loading takes precedence over an error, and an error over a loaded detail. When
                // none of the three applies, the box shows only its background and border.
                when {
                    uiState.isLoading -> CircularProgressIndicator(color = ObdeNexPackageTheme.textColor)
                    // Tapping retry calls onPriceClick.
                    uiState.hasPackageDetailError -> Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(stringResource(R.string.deco_frame_package_detail_error), color = ObdeNexPackageTheme.dividerColor)
                        TextButton(onClick = onPriceClick) {
                            Text(stringResource(R.string.retry), color = ObdeNexPackageTheme.textColor)
                        }
                    }
                    // The preview comes from a URL loaded by Coil, inset 8dp inside the bordered
                    // frame.
                    detail != null -> AsyncImage(
                        model = detail.previewImageUrl,
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize().padding(8.dp),
                    )
                }
            }
            // These texts do not depend on isLoading or the error flag, so they appear whenever a
            // detail is present, even while the box above shows the spinner.
            if (detail != null) {
                // The title is chosen by the app's language as on the Create tab, and the
                // description of the same meta goes with it.
                val title = detail.metas.map { ObdeNexMetaUIModel(it.language, it.title) }.getDisplayTitleByLocale()
                Text(
                    text = title,
                    modifier = Modifier.padding(top = 16.dp),
                    color = Color.Black,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                )
                // The description is found by matching the chosen title text, not the language. If
                // two metas share that title, the first one's description is used; with no match
                // the text is empty.
                Text(
                    text = detail.metas.firstOrNull { it.title == title }?.description.orEmpty(),
                    modifier = Modifier.padding(top = 8.dp),
                    color = ObdeNexPackageTheme.dividerColor,
                    fontSize = 13.sp,
                )
                // The frame count passed into the string is the number of decoframes in the
                // package.
                Text(
                    text = stringResource(R.string.deco_frame_package_detail_frames, detail.decoframes.size),
                    modifier = Modifier.padding(top = 8.dp),
                    color = ObdeNexPackageTheme.textColor,
                    fontSize = 13.sp,
                )
            }
        }
        // SpaceBetween pins previous to the start and next to the end. Both buttons are always
        // enabled and only forward the tap.
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            TextButton(onClick = onPreviousClick) {
                Text(stringResource(R.string.deco_frame_package_detail_previous), color = Color.Black)
            }
            TextButton(onClick = onNextClick) {
                Text(stringResource(R.string.deco_frame_package_detail_next), color = Color.Black)
            }
        }
        // The button is enabled only when a detail is present and nothing is loading. The click
        // passes the package shown in this composition to onApplySelected.
        Button(
            onClick = { detail?.let(onApplySelected) },
            enabled = detail != null && !uiState.isLoading,
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = ObdeNexPackageTheme.textColor,
                disabledContainerColor = ObdeNexPackageTheme.shadowColor,
            ),
            content = ObdeNexPackageDetailComposables.buttonContent,
        )
    }
}
