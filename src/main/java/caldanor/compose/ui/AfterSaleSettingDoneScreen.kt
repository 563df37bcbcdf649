/*
 * Shows the outcome screen after an after-sale setting finishes, choosing success or failure
 * wording from a single flag. A Scaffold draws the top bar returned by
 * AfterSaleSettingDoneSingletons.screenLambda on the secondary background colour. Below the bar
 * sits a white card holding a title, a message, a fixed illustration and a notice area. The flag
 * is the only input and no state is kept, so the screen rebuilds entirely from it on each
 * recomposition.
 */
package caldanor.compose.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldDefaults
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

import app.ui.component.HtmlText

import res.R

import app.theme.PaletteColors

/**
 * isSuccess decides every branch below; for example, false selects the failure title, the failure
 * message and the two failure notices.
 */
@Composable
internal fun AfterSaleSettingDoneScreen(isSuccess: Boolean) {
    // The Scaffold's inner padding is applied to the Column so that content starts below the top
    // bar and clears the window insets.
    Scaffold(
        contentWindowInsets = ScaffoldDefaults.contentWindowInsets,
        topBar = { AfterSaleSettingDoneSingletons.screenLambda() },
        backgroundColor = PaletteColors.backgroundSecondary,
    ) { paddings ->
        Column(
            modifier = Modifier
                .padding(paddings)
                .fillMaxSize(),
            verticalArrangement = Arrangement.Top,
        ) {
            // This spacer has no colour of its own, so the Scaffold's secondary background shows
            // as a 5dp band between the bar and the white card.
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(5.dp),
            )
            // Only this inner column is white, and it is only as tall as its content, so the
            // secondary background fills the screen below the card.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color.White),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The title uses 24dp side padding and 40dp top padding, so it sits lower and
                // wider than the message beneath it.
                Text(
                    text = stringResource(
                        if (isSuccess) R.string.after_sale_success_title else R.string.after_sale_failure_title
                    ),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 24.dp, end = 24.dp, top = 40.dp, bottom = 16.dp),
                    color = Color.Black,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center,
                    lineHeight = 23.sp,
                )
                // The 44dp side padding narrows the message lines compared with the title's 24dp.
                Text(
                    text = stringResource(
                        if (isSuccess) R.string.after_sale_success_message else R.string.after_sale_failure_message
                    ),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 44.dp, end = 44.dp, bottom = 19.dp),
                    color = PaletteColors.textSecondary,
                    fontSize = 14.sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 20.sp,
                )
                // The image is decorative, so contentDescription is null and accessibility
                // services skip it; its size is fixed at 216 by 166 dp for both outcomes.
                Image(
                    painter = painterResource(id = R.drawable.after_sale_done_illustration),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(bottom = 25.dp)
                        .size(216.dp, 166.dp),
                )
                // Both branches end with 40dp bottom padding, so the card's bottom margin is the
                // same for either outcome.
                if (isSuccess) {
                    // HtmlText takes the resource id itself rather than a string resolved with
                    // stringResource.
                    HtmlText(
                        id = R.string.after_sale_success_notice,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 16.dp, end = 16.dp, bottom = 40.dp),
                        color = PaletteColors.textTertiary,
                        fontSize = 11.sp,
                        lineHeight = 4.sp,
                    )
                } else {
                    // The first failure notice keeps only 4dp below it so that it reads as one
                    // block with the second.
                    Text(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 16.dp, end = 16.dp, bottom = 4.dp),
                        fontSize = 11.sp,
                        lineHeight = 15.sp,
                        color = PaletteColors.textTertiary,
                        text = stringResource(R.string.after_sale_failure_notice_first),
                    )
                    // The second notice carries the card's closing 40dp bottom padding.
                    Text(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 16.dp, end = 16.dp, bottom = 40.dp),
                        fontSize = 11.sp,
                        lineHeight = 15.sp,
                        color = PaletteColors.textTertiary,
                        text = stringResource(R.string.after_sale_failure_notice_second),
                    )
                }
            }
        }
    }
}
