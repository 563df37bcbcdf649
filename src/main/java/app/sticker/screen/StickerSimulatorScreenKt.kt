/*
 * Renders a mock chat conversation that previews a sticker under a user-selectable theme. Both
 * public entry points delegate to the private StickerSimulatorScreen. One passes a static bitmap
 * and the other an APNG file; each hands over a lambda for the sticker slot, and the animated one
 * also passes a banner. The shared screen keeps the chosen theme in remembered state:
 * ThemeSelector writes it and StickerSimulatorTheme re-reads it, so every themed color updates
 * together. The layout is an app bar, then a scrolling column with the optional banner, two sent
 * messages and one received message holding the sticker, then the theme selector.
 */
package app.sticker.screen

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.AppBarDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.linecorp.caldanor.model.StickerType

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import app.apng2.AnimationType
import app.apng2.rememberApngAnimationController
import app.camera.FeatureFlags
import app.drawing.BorderSide
import app.drawing.border as sideBorder
import app.sticker.R
import app.sticker.ui.StickerAsyncImage
import app.theme.StickerSimulatorTheme
import app.theme.StickerSimulatorBackground as ThemeBackground
import app.theme.dividerColor as ThemeSelectorBorder
import app.theme.ThemeType
import app.ui.component.LcsAppBarBackButton
import app.ui.component.LcsAppBar
import app.ui.component.ThemeSelector
import compose.extension.rippleClickable

/**
 * Fills the sticker slot with the bitmap. When stickerBitmap is null the slot emits nothing, so
 * the received message shows an empty 173x149dp box. No topContent is passed, so this variant has
 * no banner.
 */
@Composable
fun StaticStickerSimulatorScreen(
    simulatorMode: SimulatorMode,
    modifier: Modifier = Modifier,
    stickerBitmap: ImageBitmap? = null,
    onBackClick: (() -> Unit)? = null,
) {
    StickerSimulatorScreen(
        simulatorMode = simulatorMode,
        modifier = modifier,
        onBackClick = onBackClick,
        stickerContent = {
            if (stickerBitmap != null) {
                // Image uses its default Fit scaling here, so the bitmap keeps its aspect ratio
                // inside the 173x149dp box rather than stretching.
                Image(
                    painter = BitmapPainter(stickerBitmap),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                )
            }
        },
    )
}

/**
 * Same shared screen as the static variant, plus the color-difference banner as topContent. Taps
 * on the sticker can replay its animation and are reported through onStickerClick.
 */
@Composable
fun AnimatedStickerSimulatorScreen(
    stickerFile: File?,
    simulatorMode: SimulatorMode,
    modifier: Modifier = Modifier,
    onBackClick: (() -> Unit)? = null,
    onStickerClick: (() -> Unit)? = null,
) {
    StickerSimulatorScreen(
        simulatorMode = simulatorMode,
        modifier = modifier,
        onBackClick = onBackClick,
        stickerContent = {
            if (stickerFile != null) {
                // The controller is remembered inside the slot, so it is kept across
                // recompositions while stickerFile stays non-null. It starts with
                // AnimationType.Once, so the animation plays a single time.
                val animationController = rememberApngAnimationController(AnimationType.Once)
                // The file is passed as data with a null imageUrl. The controller given here is
                // the same one the click handler checks and replays.
                StickerAsyncImage(
                    stickerType = StickerType.ANIMATION,
                    data = stickerFile,
                    imageUrl = null,
                    modifier = Modifier
                        .fillMaxSize()
                        .rippleClickable(
                            onClick = {
                                // Replays the animation only when it has finished
                                if (!animationController.isAnimating()) {
                                    // onStickerClick is outside the isAnimating check, so it fires
                                    // on every tap, even while the animation is still running.
                                    animationController.play(AnimationType.Once)
                                }
                                onStickerClick?.invoke()
                            },
                        ),
                    apngController = animationController,
                )
            }
        },
        topContent = { ColorDifferenceAnnouncement(it) },
    )
}

/**
 * stickerContent is invoked inside the received message's BoxScope, and topContent receives a
 * pre-padded Modifier. Both are optional; a null lambda leaves its area empty.
 */
@Composable
private fun StickerSimulatorScreen(
    simulatorMode: SimulatorMode,
    modifier: Modifier = Modifier,
    onBackClick: (() -> Unit)? = null,
    stickerContent: (@Composable BoxScope.() -> Unit)? = null,
    topContent: (@Composable (Modifier) -> Unit)? = null,
) {
    // Starts at ThemeType.Default and is reset whenever this screen leaves composition. Every
    // ThemeSelector pick rewrites it and recomposes the themed subtree.
    var themeType by remember { mutableStateOf(ThemeType.Default) }
    Box(modifier = modifier) {
        // Everything that reads StickerSimulatorTheme.colors sits inside this wrapper, so the
        // title, bubbles and time labels all follow the selected theme.
        StickerSimulatorTheme(themeType = themeType) {
            ThemeBackground(modifier = Modifier.fillMaxSize())
            Column(modifier = Modifier.fillMaxSize()) {
                // The bar is transparent so the themed background shows behind it. In View mode
                // the title slot emits nothing, leaving only the back button.
                LcsAppBar(
                    modifier = Modifier.fillMaxWidth(),
                    backgroundColor = Color.Transparent,
                    navigationIcon = {
                        LcsAppBarBackButton(
                            onClick = onBackClick,
                            tint = StickerSimulatorTheme.colors.iconButtonEnabled,
                        )
                    },
                    actions = {},
                    title = {
                        when (simulatorMode) {
                            is SimulatorMode.Edit -> {
                                // The title is the save button and uses the enabled color only when
                                // isTitleEnabled is true; there is no ripple.
                                Text(
                                    text = stringResource(R.string.sticker_simulator_title),
                                    modifier = Modifier.rippleClickable(
                                        enabled = simulatorMode.isTitleEnabled,
                                        onClick = simulatorMode.onTitleClick,
                                    ),
                                    color = if (simulatorMode.isTitleEnabled) {
                                        StickerSimulatorTheme.colors.textButtonEnabled
                                    } else {
                                        StickerSimulatorTheme.colors.textButtonDisabled
                                    },
                                    fontSize = 15.sp,
                                    fontWeight = FontWeight.Bold,
                                )
                            }

                            is SimulatorMode.View -> Unit
                        }
                    },
                    windowInsets = AppBarDefaults.topAppBarWindowInsets,
                )
                // Formats the current time in the default time zone, for example 3:07 PM becomes
                // "3:07PM". It is recomputed on each recomposition and shared by all three
                // messages, so they always show the same time.
                val time = SimpleDateFormat("h:mma", Locale.ENGLISH).format(Calendar.getInstance().time)
                // weight(1f) gives this column all height left over after the app bar and
                // selector, keeping the selector pinned to the bottom. The navigation-bar inset is
                // applied before verticalScroll, so it pads outside the scrolling content.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .padding(horizontal = 8.dp)
                        .windowInsetsPadding(WindowInsets.navigationBars)
                        .verticalScroll(rememberScrollState()),
                ) {
                    // Adds 8dp top and 4dp horizontal padding. Combined with the column's 8dp
                    // horizontal padding, the banner sits 12dp from each screen edge.
                    topContent?.invoke(
                        Modifier
                            .padding(top = 8.dp)
                            .padding(horizontal = 4.dp),
                    )
                    // Start padding of the text inside the bubble, proportional to the dimension resource
                    val bubbleTextStartPadding = dimensionResource(R.dimen.sticker_simulator_message_width) * 0.08f
                    // First sent message: a 68x35dp bubble with "Hello" drawn over it.
                    MessageSendingItem(
                        time = time,
                        modifier = Modifier.padding(top = 32.dp, bottom = 16.dp),
                    ) {
                        // FillBounds stretches the drawable to exactly 68x35dp, whatever its own
                        // aspect ratio. The tint recolors it with the theme's chat surface color.
                        Image(
                            painter = painterResource(R.drawable.sticker_simulator_bubble),
                            contentDescription = null,
                            modifier = Modifier.size(width = 68.dp, height = 35.dp),
                            contentScale = ContentScale.FillBounds,
                            colorFilter = ColorFilter.tint(StickerSimulatorTheme.colors.surfaceChat),
                        )
                        // The start padding widens the text's layout box before it is centered, so
                        // the text sits right of center by half the padding. For example, 16dp of
                        // padding shifts it 8dp.
                        Text(
                            text = "Hello",
                            modifier = Modifier
                                .padding(start = bubbleTextStartPadding)
                                .align(Alignment.Center),
                            color = StickerSimulatorTheme.colors.textChat,
                            fontSize = 16.sp,
                        )
                    }
                    // Empty content leaves a zero-width content box, so this row shows only the
                    // avatar and the time, which sits 4dp + 6dp to the right of the avatar.
                    MessageSendingItem(
                        time = time,
                        modifier = Modifier.padding(bottom = 16.dp),
                    ) {}
                    // Passing this hands the item's BoxScope to stickerContent, so the sticker can
                    // use align and fillMaxSize against the fixed 173x149dp box.
                    MessageReceivingItem(time = time) {
                        stickerContent?.invoke(this)
                    }
                }
                // onThemeSelected rewrites themeType, which recolors the whole subtree. The white
                // background comes before the inset padding, so white also covers the bottom
                // system-bar area.
                ThemeSelector(
                    selectedTheme = themeType,
                    onThemeSelected = { themeType = it },
                    modifier = Modifier
                        .background(Color.White)
                        .padding(AppBarDefaults.bottomAppBarWindowInsets.asPaddingValues())
                        .fillMaxWidth()
                        .sideBorder(1.dp, BorderSide.Top, ThemeSelectorBorder),
                )
            }
        }
    }
}

/**
 * The background is clipped to 6dp rounded corners before the 16dp inner padding is applied.
 * Giving the text weight(1f) lets long notices wrap beside the 18dp icon instead of pushing it
 * out.
 */
@Composable
private fun ColorDifferenceAnnouncement(modifier: Modifier = Modifier) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(StickerSimulatorTheme.colors.surfaceAnnouncement, RoundedCornerShape(6.dp))
            .padding(16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Image(
            painter = painterResource(R.drawable.sticker_simulator_notice_icon),
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
        Text(
            text = stringResource(R.string.sticker_simulator_color_difference_notice),
            modifier = Modifier.weight(1f),
            color = StickerSimulatorTheme.colors.textAnnounce,
            fontSize = 14.sp,
        )
    }
}

/**
 * Arrangement.End right-aligns the time and content. IntrinsicSize.Max makes the row as tall as
 * its tallest child, here the 149dp box. With fillMaxHeight on the time box, BottomCenter then
 * places the time level with the bottom of the sticker.
 */
@Composable
private fun MessageReceivingItem(
    time: String,
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Max),
        horizontalArrangement = Arrangement.End,
    ) {
        Box(
            modifier = Modifier
                .padding(start = 12.dp)
                .fillMaxHeight(),
        ) {
            Text(
                text = time,
                modifier = Modifier.align(Alignment.BottomCenter),
                color = StickerSimulatorTheme.colors.textTime,
                fontSize = 10.sp,
            )
        }
        Box(
            modifier = Modifier
                .padding(start = 4.dp)
                .size(width = 173.dp, height = 149.dp)
                .then(
                    if (FeatureFlags.showDebugBorder) {
                        Modifier.border(1.dp, Color.Red)
                    } else {
                        Modifier
                    },
                ),
        ) {
            content()
        }
    }
}

/**
 * Left-aligned counterpart of MessageReceivingItem: avatar, then content, then time. It uses the
 * same intrinsic-height approach, so with the 35dp bubble the row is 35dp tall and the time sits
 * at the bubble's bottom edge. When content is empty, the 30dp avatar sets the height instead.
 */
@Composable
private fun MessageSendingItem(
    time: String,
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Max),
    ) {
        Image(
            painter = painterResource(R.drawable.sticker_simulator_profile),
            contentDescription = null,
            modifier = Modifier.size(width = 30.dp, height = 30.dp),
        )
        Box(modifier = Modifier.padding(start = 4.dp)) {
            content()
        }
        Box(
            modifier = Modifier
                .padding(start = 6.dp)
                .fillMaxHeight(),
        ) {
            Text(
                text = time,
                modifier = Modifier.align(Alignment.BottomCenter),
                color = StickerSimulatorTheme.colors.textTime,
                fontSize = 10.sp,
            )
        }
    }
}
