/*
 * Two composables draw the items of a floating action menu for creating a static or an animated
 * sticker, each an icon above a small black label. When isTransitionActive is true, the icon is
 * replaced by a looping Lottie animation in a 60 by 40 dp box, and the spacing changes to fit it.
 * Otherwise a 32 dp drawable is shown. Each item only reads its flag, so the caller decides when
 * the transition runs, and recomposition swaps the content.
 */
package app.sticker.fab

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.resources.R
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.rememberLottieComposition

@Composable
fun CreatingStaticStickerFABItem(isTransitionActive: Boolean, modifier: Modifier = Modifier) {
    // Active state: top padding 0, label gap 3, upward shift 5 and bottom padding 3 dp. Idle
    // state: 4, 2, 0 and 8 dp.
    val iconTopGap = if (isTransitionActive) 0.dp else 4.dp
    val textIconSpacing = if (isTransitionActive) 3.dp else 2.dp
    val iconYOffset = if (isTransitionActive) -5.dp else 0.dp
    val bottomGap = if (isTransitionActive) 3.dp else 8.dp

    // Offset comes before padding and moves only the drawing, so the column's measured size and
    // its neighbours stay put while it is shifted.
    Column(
        modifier = modifier
            .offset(y = iconYOffset)
            .padding(
                top = iconTopGap,
                bottom = bottomGap,
            ),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        if (isTransitionActive) {
            // The composition loads from the raw resource asynchronously. Until it is parsed,
            // value is null and nothing is drawn, though the sized box still holds its space.
            val jsonAnim =
                rememberLottieComposition(spec = LottieCompositionSpec.RawRes(R.raw.static_sticker))
            LottieAnimation(
                composition = jsonAnim.value,
                iterations = Int.MAX_VALUE,
                modifier = Modifier
                    .padding(start = 1.dp)
                    .size(width = 60.dp, height = 40.dp)
            )
        } else {
            Image(
                painter = painterResource(R.drawable.ic_static_sticker_line_day),
                contentDescription = null,
                modifier = Modifier.size(32.dp)
            )
        }
        Text(
            text = stringResource(R.string.shared_tab_title_createstickerstatic),
            modifier = Modifier.padding(top = textIconSpacing),
            style = TextStyle(color = Color.Black, fontSize = 10.sp),
        )
    }
}

@Composable
fun CreatingAnimatedStickerFABItem(
    isTransitionActive: Boolean,
    modifier: Modifier = Modifier
) {
    // The offset below is negated, so the whole animated item moves up 6 dp while active.
    val textYOffset = if (isTransitionActive) 6.dp else 0.dp

    Column(
        modifier = modifier.offset(y = -textYOffset),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        if (isTransitionActive) {
            val jsonAnim =
                rememberLottieComposition(spec = LottieCompositionSpec.RawRes(R.raw.animated_sticker))
            LottieAnimation(
                composition = jsonAnim.value,
                iterations = Int.MAX_VALUE,
                modifier = Modifier.size(width = 60.dp, height = 40.dp)
            )
        } else {
            // The top padding of 4 dp keeps the idle icon at the same vertical start as the static
            // item's icon, which gets its 4 dp from the column padding instead.
            Image(
                painter = painterResource(id = R.drawable.ic_animated_sticker_line),
                contentDescription = null,
                modifier = Modifier
                    .padding(top = 4.dp)
                    .size(32.dp)
            )
        }
        Text(
            text = stringResource(R.string.shared_tab_title_createstickeranimation),
            modifier = Modifier.padding(
                top = if (isTransitionActive) {
                    4.dp
                } else {
                    2.dp
                }
            ),
            style = TextStyle(color = Color.Black, fontSize = 10.sp)
        )
    }
}
