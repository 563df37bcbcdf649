/*
 * Shows a Compose screen where generated stickers appear as a swipeable stack of cards. The
 * processor's sourceInput flow starts generation through apply, and its imageLoadState flow is
 * copied into a local list of per-card states at the index of the front card, so each card keeps
 * the last state it received. Swiping to another card records its index and starts a new apply
 * call, and a reset card goes back to Loading. Back navigation and the confirm button depend on
 * whether the processor's current state is Loaded, and a discard dialog asks before leaving once
 * an image exists.
 */
package zenretia.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.cardstack.CardAppearance
import app.cardstack.CardBehavior
import app.cardstack.CardStackState
import app.cardstack.OtherCardPosition
import app.cardstack.SwipeableCardStack
import app.cardstack.rememberCardStackState
import app.theme.PaletteColors
import app.extension.EnableEdgeToEdgeEffect
import app.ui.component.LcsAppBar
import app.ui.component.LcsAppBarBackButton
import app.ui.component.showAlertDialog
import app.ui.component.StatusTone
import compose.extension.safeClickable as singleClickable
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.rememberLottieComposition
import common.R as CommonR
import zenretia.ZenreTiaProcessor
import zenretia.R
import imagegen.ArtStyle
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toImmutableList
import logging.Logger2 as AppLog

// ---------------------------------------------------------------------------
// Layout constants and sticker-screen colors.
// ---------------------------------------------------------------------------

/**
 * Corner radius of the sticker preview.
 */
private val previewPadding = 12.dp

/**
 * Width of the swipe direction hint animation.
 */
private val hintWidth = 240.dp

/**
 * Default card container color.
 */
private val containerColor = PaletteColors.cardBackground

/**
 * Progress indicator color shown while a card image is not ready.
 */
private val placeholderColor = PaletteColors.progressIndicator

/**
 * The only entry of styleList, handed to the stack as its appearances; the arguments are
 * positional, so their order must follow the CardAppearance constructor.
 */
private val defaultStyle = CardAppearance(
    containerColor,
    Color.White,
    PaletteColors.cardBorder,
    RoundedCornerShape(16.dp),
    2.dp,
    24.dp,
    8.dp,
    OtherCardPosition.UPPER,
)

/**
 * As a top-level val, the same list instance is passed on every recomposition.
 */
private val styleList: PersistentList<CardAppearance> = persistentListOf(defaultStyle)

/**
 * Only the per-depth scale step is set; every other behavior keeps the CardBehavior defaults.
 */
private val cardSpec = CardBehavior(scalePerDepth = 0.08f)

/**
 * Public entry point that only forwards to the private content with the default deck and three
 * visible cards unless the caller passes others. visibleCardCount must not exceed the four-entry
 * card list, or the content throws while composing.
 */
@Composable
fun AIStickerGenerationScreen(
    imageGenerator: ZenreTiaProcessor,
    onConfirmClick: () -> Unit,
    imageStyle: ArtStyle,
    modifier: Modifier = Modifier,
    onBackClick: () -> Unit = {},
    deck: CardStackState = rememberCardStackState(false, false, true),
    visibleCardCount: Int = 3,
) {
    AIStickerGenerationScreenContent(
        imageGenerator = imageGenerator,
        deck = deck,
        visibleCardCount = visibleCardCount,
        imageStyle = imageStyle,
        modifier = modifier,
        onConfirmClick = onConfirmClick,
        onBackClick = onBackClick,
    )
}

/**
 * imageStyle is not a key of any effect here, so changing it alone starts no generation and only
 * affects later apply calls.
 */
@Composable
private fun AIStickerGenerationScreenContent(
    imageGenerator: ZenreTiaProcessor,
    deck: CardStackState,
    visibleCardCount: Int,
    imageStyle: ArtStyle,
    modifier: Modifier = Modifier,
    onConfirmClick: () -> Unit = {},
    onBackClick: () -> Unit = {},
) {
    // A non-null value is the input that each apply call regenerates from.
    val imageResult by imageGenerator.sourceInput.collectAsStateWithLifecycle()
    // One generation state for the whole screen, not per card; it is copied into cardDataList by
    // the effect below.
    val cardData by imageGenerator.imageLoadState.collectAsStateWithLifecycle()
    // Reflects only the processor's current state, so a card that loaded earlier does not count
    // once the processor moves on to a new generation.
    val isLoaded = cardData is ImageLoadState.Loaded

    // Index of the front card, used as the write target for generation results; starting at 0
    // sends the first result to the first card.
    var currentIndexForSwipe by remember { mutableIntStateOf(0) }

    var showErrorDialog by remember { mutableStateOf(false) }
    // Four Loading entries, created once; the list never changes size, and entries are only
    // replaced by index.
    val cardDataList: SnapshotStateList<ImageLoadState> = rememberStickerImageStateList(
        ImageLoadState.Loading,
        ImageLoadState.Loading,
        ImageLoadState.Loading,
        ImageLoadState.Loading,
    )

    // With the default of 3 visible cards and 4 entries this passes silently; 4 visible cards logs
    // a warning; 5 throws during composition.
    if (cardDataList.size >= visibleCardCount) {
        if (cardDataList.size == visibleCardCount)
            AppLog.warn("It might have the unexpected result with flip state. cardDataList.size should be more than numberOfVisibleCards")
    } else throw IllegalArgumentException("cardDataList.size must greater than or equal to numberOfVisibleCards")

    Box(modifier = modifier) {
        // Once an image has been generated, leaving asks for confirmation first.
        val onBack: () -> Unit = {
            if (isLoaded) {
                // Opens the discard dialog instead of leaving, so a loaded sticker is not dropped
                // by accident.
                showErrorDialog = true
            } else {
                onBackClick()
            }
        }
        // System back and the app-bar back button share the same handler, so both ask before
        // discarding.
        BackHandler(onBack = onBack)
        EnableEdgeToEdgeEffect(isLightTheme = true)

        Column(
            modifier = Modifier
                .fillMaxSize()
                .windowInsetsPadding(WindowInsets.navigationBars),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Keyed on imageResult, so each new non-null source starts one generation with the
            // current imageStyle; a null source does nothing.
            LaunchedEffect(imageResult) {
                imageResult?.let { imageGenerator.apply(it, imageStyle) }
            }

            // Stores the latest generation state on the card currently in front.
            LaunchedEffect(cardData) {
                // Runs when cardData changes, not when the index changes. Example: after a swipe
                // to card 2, later Loading and Loaded values overwrite only entry 2, while entries
                // 0 and 1 keep their images.
                cardDataList[currentIndexForSwipe] = cardData
            }

            LcsAppBar(
                backgroundColor = Color.Transparent,
                navigationIcon = {
                    LcsAppBarBackButton(onClick = onBack)
                },
                windowInsets = TopAppBarDefaults.windowInsets,
            )

            Column(
                modifier = Modifier.fillMaxSize(),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = stringResource(R.string.ai_sticker_generation_title),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 16.dp, top = 24.dp, end = 16.dp),
                    color = Color.Black,
                    fontSize = 28.sp,
                    fontWeight = FontWeight.Black,
                    textAlign = TextAlign.Center,
                    lineHeight = 34.sp,
                )

                // Becomes true as soon as any card has loaded, even if the processor has since
                // moved to another state.
                val hasLoadedCard = cardDataList.any { it is ImageLoadState.Loaded }
                // Opens the deck only on the false-to-true change; this screen never sets expanded
                // or swipeable back to false.
                LaunchedEffect(hasLoadedCard) {
                    if (hasLoadedCard) {
                        deck.expanded = true
                        deck.swipeable = true
                    }
                }

                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f),
                    contentAlignment = Alignment.Center,
                ) {
                    // Gets a new immutable copy of the list on every composition, so writes to
                    // cardDataList reach the cards. onCardReset puts a returning card back to
                    // Loading.
                    SwipeableCardStack(
                        cardDataList.toImmutableList(),
                        { cardData, _, _ ->
                            GeneratedImageCardContent(cardData) {
                                // Retry on a failed card reruns generation for the same source and
                                // style; the result goes to the front-card index, not necessarily
                                // to this card.
                                imageResult?.let { imageGenerator.apply(it, imageStyle) }
                            }
                        },
                        Modifier
                            .widthIn(max = 400.dp)
                            .fillMaxWidth()
                            .offset(y = 16.dp),
                        deck,
                        visibleCardCount,
                        cardSpec,
                        appearances = styleList,
                        onCardChanged = { index ->
                            currentIndexForSwipe = index
                            imageResult?.let {
                                // Every card change starts a new generation while a source exists;
                                // with a null source only the index is updated.
                                imageGenerator.apply(it, imageStyle)
                                // cardData here is the processor's state from the last
                                // composition, not the card's own. If it is still UnLoad, the
                                // effect keyed on cardData would not run again, so the new front
                                // card is marked UnLoad here directly.
                                if (cardData is ImageLoadState.UnLoad) {
                                    cardDataList[index] = ImageLoadState.UnLoad
                                }
                            }
                        },
                        onCardReset = { index ->
                            cardDataList[index] = ImageLoadState.Loading
                        },
                    )
                }

                // Enabled only while the processor's current state is Loaded.
                ConfirmButton(isLoaded, onConfirmClick)
            }
        }

        // Shown only while the deck reports swiping, aligned to the end edge; because iterations
        // defaults to 1, the hint plays once each time it enters composition.
        if (deck.swiping) {
            SwipeDirectionHint(
                drawableRes = R.raw.swipe_hint,
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .padding(horizontal = 48.dp),
            )
        }

        // Cancel and an outside dismiss only close the dialog; exit closes it and then runs
        // onBackClick.
        if (showErrorDialog) {
            showAlertDialog(
                dismissButtonText = stringResource(R.string.discard_dialog_cancel),
                onDismissButtonClick = { showErrorDialog = false },
                actionButtonText = stringResource(R.string.discard_dialog_exit),
                onActionButtonClick = {
                    showErrorDialog = false
                    onBackClick()
                },
                title = stringResource(R.string.discard_dialog_title),
                actionTone = StatusTone.Danger,
                body = stringResource(R.string.discard_dialog_message),
                onDismissRequest = { showErrorDialog = false },
            )
        }
    }
}

/**
 * Adds 18dp of padding around the preview and passes the callback on as its retry action.
 */
@Composable
private fun GeneratedImageCardContent(
    cardData: ImageLoadState,
    generateImageCallback: () -> Unit,
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(18.dp),
    ) {
        StickerPreview(cardData, generateImageCallback)
    }
}

@Composable
private fun StickerPreview(
    cardData: ImageLoadState,
    onRetryClick: () -> Unit,
) {
    // fillMaxWidth with aspectRatio 1 makes the height equal the width; the clip uses
    // previewPadding as the corner radius.
    Box(
        modifier = Modifier
            .fillMaxWidth(1f)
            .aspectRatio(1f)
            .clip(RoundedCornerShape(previewPadding))
            .background(Color.White),
        contentAlignment = Alignment.Center,
    ) {
        // Failed offers a retry, ImageLoadFailed shows only a message with no retry, and UnLoad
        // and Loading both show the same spinner.
        when (cardData) {
            is ImageLoadState.Loaded -> {
                // The bitmap is converted to a Compose ImageBitmap; Fit keeps the whole image
                // inside the square, so a non-square image leaves white bands.
                Image(
                    bitmap = cardData.bitmap.asImageBitmap(),
                    contentDescription = "Generated sticker",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Fit,
                )
            }

            is ImageLoadState.Failed -> {
                Column(
                    modifier = Modifier.padding(horizontal = 24.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(
                        text = stringResource(R.string.ai_sticker_generation_failed),
                        color = Color.Black,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.SemiBold,
                        textAlign = TextAlign.Center,
                    )
                    // The retry chip calls onRetryClick, which reruns apply for the current
                    // source.
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(6.dp))
                            .background(PaletteColors.buttonSecondary)
                            .height(32.dp)
                            .singleClickable(onClick = onRetryClick)
                            .padding(horizontal = 8.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            text = stringResource(CommonR.string.retry),
                            color = Color.White,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.SemiBold,
                        )
                    }
                }
            }

            // A plain object rather than a type check, so it matches only that single instance.
            ImageLoadState.ImageLoadFailed -> {
                Text(
                    text = stringResource(R.string.ai_sticker_generation_unavailable),
                    modifier = Modifier.padding(horizontal = 24.dp),
                    color = Color.Black,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center,
                )
            }

            is ImageLoadState.UnLoad -> {
                CircularProgressIndicator(color = placeholderColor)
            }

            is ImageLoadState.Loading -> {
                CircularProgressIndicator(color = placeholderColor)
            }
        }
    }
}

@Composable
private fun SwipeDirectionHint(
    drawableRes: Int,
    modifier: Modifier = Modifier,
    iterations: Int = 1,
) {
    // The composition value stays null until the raw resource is parsed, and the animation draws
    // nothing until then.
    LottieAnimation(
        rememberLottieComposition(LottieCompositionSpec.RawRes(drawableRes)).value,
        modifier.width(hintWidth),
        iterations = iterations,
    )
}

/**
 * remember has no keys, so the arguments are read only on the first composition; later calls with
 * other values return the same list.
 */
@Composable
private fun rememberStickerImageStateList(
    vararg cardDataList: ImageLoadState,
): SnapshotStateList<ImageLoadState> = remember {
    mutableStateListOf(*cardDataList)
}

@Composable
private fun ConfirmButton(
    show: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // show picks the background color and also enables clicks, so the grey disabled pill ignores
    // taps. Clipping before the background and the click area keeps both inside the pill shape.
    Box(
        modifier = modifier
            .padding(bottom = 8.dp)
            .clip(RoundedCornerShape(50.dp))
            .background(
                if (show) Color.Black else PaletteColors.buttonDisabled,
                RoundedCornerShape(50.dp),
            )
            .singleClickable(enabled = show, onClick = { onClick() })
            .padding(horizontal = 24.dp, vertical = 16.dp),
        contentAlignment = Alignment.Center,
    ) {
        // Font padding is turned off so the 16dp vertical padding alone sets the pill's height
        // around the text.
        Text(
            text = stringResource(R.string.ai_sticker_confirm),
            style = TextStyle(
                color = Color.White,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                platformStyle = PlatformTextStyle(includeFontPadding = false),
            ),
        )
    }
}
