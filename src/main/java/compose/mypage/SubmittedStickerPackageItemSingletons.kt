/*
 * Provides the content shown behind a submitted sticker package item while it is swiped to
 * dismiss, as one lambda held in an object and reused by every item.
 */
package compose.mypage

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import mypage.resources.R

object SubmittedStickerPackageItemSingletons {
    /**
     * Spans the full row width on a transparent background, so whatever is drawn behind the row
     * shows through.
     */
    val swipeToDismissLambda: @Composable RowScope.() -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.Transparent),
            contentAlignment = Alignment.CenterStart,
        ) {
            // Its own CenterEnd alignment overrides the Box's CenterStart, which puts the white
            // 15sp label at the right edge, 21dp in from the end.
            Text(
                text = stringResource(R.string.submitted_sticker_package_dismiss_label),
                modifier = Modifier
                    .padding(end = 21.dp)
                    .align(Alignment.CenterEnd),
                color = Color.White,
                fontSize = 15.sp,
            )
        }
    }
}
