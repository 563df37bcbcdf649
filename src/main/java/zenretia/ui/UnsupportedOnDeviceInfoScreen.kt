/*
 * Shows a full-screen notice that on-device ZenreTia is unsupported, with content layered over a
 * gradient background. A scrollable column kept inside the system bars holds a transparent app bar
 * with a back button, a bold title, and a content block. The content block stacks a square card
 * playing a Lottie animation above a description text. The scroll state and the loaded animation
 * composition are remembered across recompositions.
 */
package zenretia.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme.cardBackgroundColor
import app.ui.component.LcsAppBar
import app.ui.component.LcsAppBarBackButton
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.rememberLottieComposition
import zenretia.R

/**
 * Screen shown when the device does not support on-device ZenreTia.
 *
 * @param modifier Modifier to be applied to the composable.
 * 지원되지 않는 기기에 대한 안내 화면 Composable입니다.
 */
@Composable
fun UnsupportedOnDeviceInfoScreen(modifier: Modifier = Modifier) {
    // The background is drawn first so the scrollable column, declared after it, renders on top.
    Box(modifier = modifier) {
        GradientScreenBackground()

        // Scrollable content laid out inside the system bars
        Column(
            modifier = Modifier
                .fillMaxSize()
                .windowInsetsPadding(WindowInsets.systemBars)
                .verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // A transparent background lets the gradient behind the column show through the app
            // bar.
            LcsAppBar(
                backgroundColor = Color.Transparent,
                navigationIcon = { LcsAppBarBackButton() },
                windowInsets = TopAppBarDefaults.windowInsets
            )
            UnsupportedOnDeviceTitle()
            // The 72dp top padding sets the gap between the title and the animation card.
            UnsupportedOnDeviceContent(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 32.dp, top = 72.dp, end = 32.dp, bottom = 8.dp)
            )
        }
    }
}

/**
 * Uses fixed black 28sp bold centered text, so its colour does not follow the theme.
 */
@Composable
private fun UnsupportedOnDeviceTitle() {
    Text(
        text = stringResource(R.string.unsupported_on_device_title),
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, top = 24.dp, end = 16.dp),
        color = Color.Black,
        fontSize = 28.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center
    )
}

@Composable
private fun UnsupportedOnDeviceContent(modifier: Modifier = Modifier) {
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The card comes first, and the 24dp top padding on the description separates the two.
        UnsupportedDeviceAnnouncement()
        Text(
            text = stringResource(R.string.unsupported_on_device_description),
            modifier = Modifier.padding(top = 24.dp),
            style = TextStyle(
                color = Color.Black,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                lineHeight = 22.sp
            )
        )
    }
}

@Composable
fun UnsupportedDeviceAnnouncement() {
    // The composition is null until the raw resource has loaded, so the animation draws nothing at
    // first while the card background still shows.
    val composition by rememberLottieComposition(
        LottieCompositionSpec.RawRes(R.raw.unsupported_device_announcement)
    )
    // Square card, at most 400dp wide, with rounded corners
    Box(
        modifier = Modifier
            .widthIn(max = 400.dp)
            .fillMaxWidth()
            .aspectRatio(1f)
            .clip(RoundedCornerShape(12.dp))
            .background(cardBackgroundColor)
    ) {
        // A speed of 2f plays the animation at twice its authored rate.
        LottieAnimation(
            composition = composition,
            modifier = Modifier.fillMaxSize(),
            speed = 2f
        )
    }
}
