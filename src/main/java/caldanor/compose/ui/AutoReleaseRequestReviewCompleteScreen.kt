/*
 * Shows the confirmation screen after a review finishes, with a white app bar whose close icon
 * calls onCloseClick and a scrollable body below it. The single isAutoRelease flag picks one of
 * two parallel string resource sets for the title, description and note. The illustration and
 * layout are the same in both cases. The screen holds no state, so the caller decides what closing
 * does and passes the flag on each recomposition.
 */
package caldanor.compose.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.AppBarDefaults
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme.PaletteColors
import app.ui.component.LcsAppBar
import app.ui.component.LcsAppBarIconButton
import app.theme.TextStyles
import caldanor.R

@Composable
fun AutoReleaseRequestReviewCompleteScreen(
    isAutoRelease: Boolean,
    onCloseClick: () -> Unit,
) {
    // Scaffold hands the content lambda paddings that cover the top bar; applying them first on
    // the outer Column keeps the body from sitting under the bar.
    Scaffold(
        backgroundColor = PaletteColors.backgroundSecondary,
        topBar = {
            LcsAppBar(
                title = { Text(stringResource(R.string.review_complete_app_bar_title), style = TextStyles.appBarTitle) },
                actions = {
                    LcsAppBarIconButton(
                        onClick = onCloseClick,
                        icon = R.drawable.ic_close
                    )
                },
                backgroundColor = Color.White,
                windowInsets = AppBarDefaults.topAppBarWindowInsets,
                elevation = 1.dp
            )
        }
    ) { paddings ->

        Column(
            modifier = Modifier
                .padding(paddings)
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
        ) {
            // This 5 dp strip lets the backgroundSecondary colour show between the app bar and the
            // white card, because the spacer itself has no background.
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(5.dp)
            )

            // The white background covers only this inner column's own height, so on a tall screen
            // the secondary background shows below the card. horizontalAlignment matters only for
            // children that do not fill the width, which here means the image.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color.White),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Centering comes from TextAlign.Center across the full width, not from the column
                // alignment. Both title resources must exist, since either branch can be taken.
                Text(
                    text = stringResource(
                        if (isAutoRelease) R.string.auto_release_review_complete_title
                        else R.string.review_complete_title
                    ),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            start = 24.dp,
                            top = 40.dp,
                            end = 24.dp,
                            bottom = 16.dp
                        ),
                    color = Color.Black,
                    fontSize = 17.sp,
                    textAlign = TextAlign.Center,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 23.sp
                )

                // The wider 44 dp side padding narrows the text block; on a 360 dp wide screen the
                // description wraps within 272 dp.
                Text(
                    text = stringResource(
                        if (isAutoRelease) R.string.auto_release_review_complete_description
                        else R.string.review_complete_description
                    ),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            start = 44.dp,
                            end = 44.dp,
                            bottom = 19.dp
                        ),
                    color = PaletteColors.textSecondary,
                    fontSize = 14.sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 20.sp
                )

                // A null contentDescription makes accessibility services skip the image. Its fixed
                // 216 by 166 dp size is centered by the column's horizontal alignment.
                Image(
                    painter = painterResource(R.drawable.review_complete_illustration),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(bottom = 25.dp)
                        .size(
                            width = 216.dp,
                            height = 166.dp
                        )
                )

                // No textAlign is set, so the note is start-aligned, unlike the title and
                // description. Its 40 dp bottom padding forms the bottom edge of the white card.
                Text(
                    text = stringResource(
                        if (isAutoRelease) R.string.auto_release_review_complete_note
                        else R.string.review_complete_note
                    ),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            start = 16.dp,
                            end = 16.dp,
                            bottom = 40.dp
                        ),
                    color = PaletteColors.textTertiary,
                    fontSize = 11.sp,
                    lineHeight = 15.sp
                )
            }
        }
    }
}
