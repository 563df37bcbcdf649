/*
 * Shows a full-screen, multi-step tutorial over the main page, advancing through the
 * TutorialStepType values until next() returns null and then calling onDismiss. The first step
 * plays a one-shot animation that advances by itself when it ends. Each later step dims the
 * screen, cuts a rounded hole over a rectangle taken from uiRect, and places a title, a looping
 * illustration and a button above or below that hole. Step changes, closes and the final Done
 * button each report an analytics event through logEvent before moving on or dismissing.
 */
package app.tutorial2

import android.graphics.Typeface
import analytics2.AnalyticsEvent
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.coerceAtLeast
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import app.R
import app.screen.HomeEntryPoint
import app.screen.TopCreateScreen as HomeEvents
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.LottieDynamicProperty
import com.airbnb.lottie.compose.animateLottieCompositionAsState
import com.airbnb.lottie.compose.rememberLottieComposition
import com.airbnb.lottie.compose.rememberLottieDynamicProperties
import com.airbnb.lottie.model.KeyPath
import com.linecorp.caldanor.model.UiRectForMainPageTutorial
import compose.extension.dpToPx
import compose.extension.pxToDp
import compose.extension.rippleClickable
import app.theme.PaletteColors

/**
 * Passed as the Lottie fontMap so that text layers asking for this font family are drawn with the
 * platform's default bold typeface.
 */
private val fontFamilies: Map<String, Typeface> = mapOf(
    "LINE Seed JP App_OTF" to Typeface.DEFAULT_BOLD
)

/**
 * Targets one layer of the new-feature animation, whose text and color are replaced at runtime in
 * NewFeatureStep.
 */
private val createStickerMessageTag = KeyPath("create_sticker_message")

@Composable
fun MainPageTutorial(
    uiRect: UiRectForMainPageTutorial,
    logEvent: (AnalyticsEvent) -> Unit,
    onDismiss: () -> Unit,
    initialStep: TutorialStepType = TutorialStepType.NewFeature,
) {
    // Saveable state keeps the current step across configuration changes; initialStep is only read
    // the first time this is composed.
    val stepState = rememberSaveable { mutableStateOf(initialStep) }
    // Shared by every step: moves to the following step, or ends the tutorial through onDismiss
    // when the current step is the last one.
    val advance: () -> Unit = {
        val next = stepState.value.next()
        if (next != null) {
            stepState.value = next
        } else {
            onDismiss()
        }
    }
    // Loaded once here and passed to all highlight steps, so the looping illustration is not
    // reloaded when the step changes.
    val composition by rememberLottieComposition(
        LottieCompositionSpec.RawRes(R.raw.main_page_tutorial)
    )
    Surface(
        modifier = Modifier.fillMaxSize(),
        color = Color.Transparent,
    ) {
        when (stepState.value) {
            // The automatic advance at the end of this animation logs nothing; only closing it
            // early is logged.
            TutorialStepType.NewFeature -> NewFeatureStep(
                onNext = advance,
                onDismiss = {
                    logEvent(HomeEvents.Tutorial.MainPageTutorialEvents.onClose(HomeEntryPoint.NEW_FEATURE))
                    onDismiss()
                },
            )

            // The negative insets shrink the cutout: inset subtracts left from rect.left, so at
            // density 2 a section spanning 100..300 px horizontally becomes 116..284 px, 8dp
            // inside each side and 4dp inside top and bottom.
            TutorialStepType.ObdeNexPackageSection -> TutorialStep(
                composition = composition,
                rect = inset(
                    rect = uiRect.obdeNexPackageSectionRect,
                    left = (-8).dp,
                    top = (-4).dp,
                    bottom = (-4).dp,
                    right = (-8).dp,
                ),
                anchor = TutorialAnchor.TOP,
                title = stringResource(R.string.main_page_tutorial_deco_frame_package),
                buttonText = stringResource(R.string.main_page_tutorial_next),
                showClose = true,
                onNext = {
                    logEvent(HomeEvents.Tutorial.MainPageTutorialEvents.onNext(HomeEntryPoint.CREATE_BY_DECO_FRAME_PACKAGE))
                    advance()
                },
                onDismiss = {
                    logEvent(HomeEvents.Tutorial.MainPageTutorialEvents.onClose(HomeEntryPoint.CREATE_BY_DECO_FRAME_PACKAGE))
                    onDismiss()
                },
            )

            // Same shrunken cutout as the previous step, but the description is drawn below the
            // hole instead of above it.
            TutorialStepType.CreateOneByOneSection -> TutorialStep(
                composition = composition,
                rect = inset(
                    rect = uiRect.createOneByOneSectionRect,
                    left = (-8).dp,
                    top = (-4).dp,
                    bottom = (-4).dp,
                    right = (-8).dp,
                ),
                anchor = TutorialAnchor.BOTTOM,
                title = stringResource(R.string.main_page_tutorial_create_one_by_one),
                buttonText = stringResource(R.string.main_page_tutorial_next),
                showClose = true,
                onNext = {
                    logEvent(HomeEvents.Tutorial.MainPageTutorialEvents.onNext(HomeEntryPoint.CREATE_ONE_BY_ONE))
                    advance()
                },
                onDismiss = {
                    logEvent(HomeEvents.Tutorial.MainPageTutorialEvents.onClose(HomeEntryPoint.CREATE_ONE_BY_ONE))
                    onDismiss()
                },
            )

            // The last step highlights the rect without any inset and has no close button, so the
            // Done button is the only way out; it logs onDone and dismisses directly instead of
            // going through advance.
            TutorialStepType.MyStickersBottomBar -> TutorialStep(
                composition = composition,
                rect = uiRect.myStickersButtonRect,
                anchor = TutorialAnchor.TOP,
                title = stringResource(R.string.main_page_tutorial_my_stickers),
                buttonText = stringResource(R.string.main_page_tutorial_done),
                showClose = false,
                onNext = {
                    logEvent(HomeEvents.Tutorial.MainPageTutorialEvents.onDone(HomeEntryPoint.MY_STICKERS))
                    onDismiss()
                },
                onDismiss = onDismiss,
            )
        }
    }
    // Swallows the back key while the tutorial is shown
    BackHandler(
        enabled = true,
        onBack = {},
    )
}

@Composable
private fun NewFeatureStep(
    onNext: () -> Unit,
    onDismiss: () -> Unit,
) {
    // The screen density is part of the cache key, so a composition cached at one density is not
    // reused at another.
    val lottieKey =
        "main_page_tutorial_new_deco_frame_package_feature_" + LocalDensity.current.density

    val composition by rememberLottieComposition(
        spec = LottieCompositionSpec.RawRes(R.raw.main_page_tutorial_new_feature),
        cacheKey = lottieKey,
    )
    // Plays once; its progress drives LottieAnimation below and its isAtEnd flag triggers the
    // automatic advance.
    val animationState = animateLottieCompositionAsState(
        composition = composition,
        iterations = 1,
    )

    // Replaces the text of the tagged layer with the localized message and overrides that layer's
    // color as well.
    val dynamicProperties = rememberLottieDynamicProperties(
        LottieDynamicProperty(
            LottieProperty.TEXT,
            createStickerMessageTag,
            stringResource(R.string.main_page_tutorial_new_feature),
        ),
        LottieDynamicProperty(
            LottieProperty.COLOR,
            createStickerMessageTag,
            -1,
        ),
    )

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.75f)),
    ) {
        // clipToCompositionBounds is false, so parts of the animation outside the composition
        // bounds are still drawn.
        LottieAnimation(
            composition = composition,
            progress = { animationState.progress },
            modifier = Modifier.fillMaxSize(),
            dynamicProperties = dynamicProperties,
            clipToCompositionBounds = false,
            fontMap = fontFamilies,
        )

        // Lets the user leave the tutorial before the animation finishes; this path dismisses
        // instead of advancing.
        CloseTutorialButton(
            onClick = onDismiss,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 100.dp),
        )
    }

    // Moves on to the next step once the animation has played to its end
    LaunchedEffect(
        composition,
        animationState.isAtEnd
    ) {
        // Requiring a loaded composition ties the advance to the animation actually having played,
        // not to an end state read before loading.
        if (
            composition != null &&
            animationState.isAtEnd
        ) {
            onNext()
        }
    }
}

/**
 * Modifier order matters: the clip comes first so the fill and ripple follow the pill shape, and
 * the padding comes last so it lies inside the clickable area.
 */
@Composable
private fun NextButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) = Box(
    modifier = modifier
        .clip(RoundedCornerShape(50.dp))
        .background(PaletteColors.primary)
        .rippleClickable(onClick = onClick)
        .padding(
            horizontal = 12.dp,
            vertical = 8.dp,
        ),
) {
    Text(
        text = text,
        style = TextStyle(
            color = Color.White,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            platformStyle = PlatformTextStyle(includeFontPadding = false),
        ),
    )
}

/**
 * Draws a dimmed overlay with a clear rounded hole, treating rect's pixel coordinates as relative
 * to this full-size box.
 */
@Composable
private fun ScrimWithCutout(
    rect: Rect,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier
            .fillMaxSize()
            .graphicsLayer {
                // Offscreen compositing gives this box its own layer, so BlendMode.Clear below
                // erases only the dim drawn here and the page behind shows through the hole.
                compositingStrategy = CompositingStrategy.Offscreen
            }
            // Dims the whole area and clears a rounded hole over the highlighted rect
            .drawWithContent {
                drawRect(
                    color = Color.Black.copy(alpha = 0.75f),
                )

                // drawContent is never called, so this box draws only the scrim and the cleared
                // hole.
                drawRoundRect(
                    color = Color.Transparent,
                    topLeft = rect.topLeft,
                    size = rect.size,
                    cornerRadius = CornerRadius(8.dp.toPx()),
                    blendMode = BlendMode.Clear,
                )
            },
    )
}

/**
 * An underlined text link rather than a styled button; NewFeatureStep and TutorialStep both place
 * it 100dp above the bottom edge.
 */
@Composable
private fun CloseTutorialButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Text(
        text = stringResource(R.string.main_page_tutorial_close),
        modifier = modifier.clickable(onClick = onClick),
        color = Color.White,
        fontSize = 11.sp,
        fontWeight = FontWeight.Normal,
        textDecoration = TextDecoration.Underline,
    )
}

/**
 * Lays out the looping illustration on the left and the title with its button on the right,
 * bottom-aligned so the button lines up with the illustration's lower edge.
 */
@Composable
private fun StepDescription(
    composition: LottieComposition?,
    title: String,
    buttonText: String,
    onNext: () -> Unit,
    modifier: Modifier = Modifier,
) = Row(
    modifier = modifier
        .fillMaxWidth()
        .padding(horizontal = 16.dp),
    horizontalArrangement = Arrangement.spacedBy(8.dp),
    verticalAlignment = Alignment.Bottom,
) {
    // Unlike the one-shot new-feature animation, this illustration loops for as long as the step
    // is shown.
    LottieAnimation(
        composition = composition,
        modifier = Modifier.size(
            width = 95.dp,
            height = 80.dp,
        ),
        iterations = LottieConstants.IterateForever,
    )

    // The weight takes all width left after the fixed 95dp illustration; end alignment pushes the
    // button to the right edge.
    Column(
        modifier = Modifier.weight(1f),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.End,
    ) {
        Text(
            text = title,
            modifier = Modifier.fillMaxWidth(),
            style = TextStyle(
                color = Color.White,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 1.4.em,
            ),
        )

        NextButton(
            text = buttonText,
            onClick = onNext,
        )
    }
}

/**
 * Combines the cutout scrim, the description and the optional close button for one highlight step;
 * the anchor decides whether the description sits above or below the hole.
 */
@Composable
private fun TutorialStep(
    composition: LottieComposition?,
    rect: Rect,
    anchor: TutorialAnchor,
    title: String,
    buttonText: String,
    showClose: Boolean,
    onNext: () -> Unit,
    onDismiss: () -> Unit,
) {
    // BoxWithConstraints supplies maxHeight, which the TOP anchor needs to turn the rect's top
    // edge into a bottom padding.
    BoxWithConstraints(
        modifier = Modifier.fillMaxSize(),
    ) {
        ScrimWithCutout(
            rect = rect,
            modifier = Modifier.fillMaxSize(),
        )

        StepDescription(
            composition = composition,
            title = title,
            buttonText = buttonText,
            onNext = onNext,
            modifier = when (anchor) {
                // Places the description 16dp below the hole: at density 2 a rect ending at 400 px
                // gives 200dp + 16dp = 216dp of top padding.
                TutorialAnchor.BOTTOM -> Modifier
                    .align(Alignment.TopStart)
                    .padding(
                        top = (rect.bottom.pxToDp() + 16.dp).coerceAtLeast(0.dp)
                    )

                // Places the description 16dp above the hole: with maxHeight 800dp and a rect top
                // at 1000 px at density 2 (500dp), the bottom padding is 800 - 500 + 16 = 316dp.
                // The coercion keeps the padding from going negative, which Modifier.padding
                // rejects.
                TutorialAnchor.TOP -> Modifier
                    .align(Alignment.BottomStart)
                    .padding(
                        bottom = (maxHeight - rect.top.pxToDp() + 16.dp).coerceAtLeast(0.dp)
                    )
            },
        )

        // Only the last step passes false, leaving the description's button as the only control.
        if (showClose) {
            CloseTutorialButton(
                onClick = onDismiss,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 100.dp),
            )
        }
    }
}

/**
 * Grows each edge outward by its value, so negative values shrink the rect inward; the values are
 * converted from dp to pixels before being applied.
 */
@Composable
private fun inset(
    rect: Rect,
    left: Dp = 0.dp,
    top: Dp = 0.dp,
    bottom: Dp = 0.dp,
    right: Dp = 0.dp,
): Rect = Rect(
    left = rect.left - left.dpToPx(),
    top = rect.top - top.dpToPx(),
    right = rect.right + right.dpToPx(),
    bottom = rect.bottom + bottom.dpToPx(),
).run {
    // A rect shrunk past itself collapses to Rect.Zero; for example, a 12dp-wide section with 8dp
    // taken from each side ends up with left greater than right, counts as empty, and leaves no
    // visible hole.
    if (isEmpty || isInfinite) {
        Rect.Zero
    } else {
        this
    }
}
