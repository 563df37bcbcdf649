/*
 * Shows the lasso trimming screen and, when asked, a full-screen tutorial overlay drawn over it.
 * AutoTrimmingTopContent emits LassoTrimmingContent first and AutoTrimmingTutorial after it in the
 * same Box, so the overlay sits on top until it is dismissed. The overlay is a horizontal pager of
 * pages from createTutorialPages, and each page reserves the same height for its message. A
 * coroutine tied to the pager moves forward one page every three seconds until the last page is
 * current. Tapping a page goes to the next page, or closes the overlay on the last page.
 */
@file:OptIn(ExperimentalFoundationApi::class, ExperimentalPagerApi::class)

package app.sticker.screen

import android.graphics.Bitmap
import android.graphics.Matrix

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.LocalOverscrollConfiguration
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.HorizontalPagerIndicator
import com.google.accompanist.pager.PagerState
import com.google.accompanist.pager.rememberPagerState

import com.linecorp.caldanor.tutorial.ImageAndTextTutorialPageContent
import com.linecorp.caldanor.ui.widget.imageEdit.LassoImageEditView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import java.util.concurrent.TimeUnit

import app.tutorial3.createTutorialPages

import compose.extension.pxIntToDp

import resource.R

import app.theme.tutorialMaterialBackgroundColor
import app.theme.pagerIndicatorActiveColor as PagerIndicatorActiveColor
import app.theme.pagerIndicatorInactiveColor as PagerIndicatorInactiveColor
import app.theme.tutorialDescriptionTextStyle as TutorialMessageTextStyle
import app.theme.tutorialPageBackgroundColor as TutorialPageBackgroundColor
import app.theme.tutorialTitleTextStyle as TutorialTitleTextStyle

/**
 * Hosts the trimming editor and the optional tutorial overlay inside the caller's Box. The two
 * flags start out opposite: with showTutorial true the overlay shows and the editor tooltip does
 * not; with it false only the tooltip shows. Both flags use rememberSaveable, so a dismissed
 * overlay or tooltip stays dismissed after the state is restored.
 */
@Composable
fun BoxScope.AutoTrimmingTopContent(
    bitmap: Bitmap?,
    baseMatrix: Matrix,
    isLoading: Boolean = false,
    showTutorial: Boolean = false,
    onNextClick: (LassoImageEditView) -> Unit = {},
    onBackClick: (LassoImageEditView) -> Unit = {},
) {
    var showTopHint by rememberSaveable { mutableStateOf(showTutorial) }
    var showTutorialHint by rememberSaveable { mutableStateOf(!showTutorial) }

    // Emitted before the overlay, so the overlay is drawn above it. onTooltipShown clears the
    // tooltip flag so the tooltip is not requested again.
    LassoTrimmingContent(
        bitmap,
        baseMatrix,
        false,
        stringResource(R.string.ls_121_util_autocrop_01),
        showTooltip = showTutorialHint,
        isLoading = isLoading,
        onNextClick = onNextClick,
        onBackClick = onBackClick,
        onTooltipShown = {
            showTutorialHint = false
        },
    )

    // Cleared only by the overlay's own dismiss path, through its onNextClick, and never set back
    // to true here.
    if (showTopHint) {
        AutoTrimmingTutorial(
            onNextClick = { showTopHint = false },
            modifier = Modifier.fillMaxSize()
        )
    }
}

/**
 * Full-screen tutorial overlay with a close icon at the top right, a pager of tutorial pages that
 * scrolls itself, and a page indicator below the pager. It calls onNextClick when the close icon
 * is tapped or the last page is tapped.
 */
@Composable
private fun AutoTrimmingTutorial(onNextClick: () -> Unit, modifier: Modifier = Modifier) {
    // Built once per composition of this overlay, so the page list and its size stay fixed for the
    // pager count and the measurement below.
    val tutorialPages = remember { createTutorialPages() }
    val interactionSource = remember { MutableInteractionSource() }

    // indication = null keeps the click-swallowing backdrop from showing any press ripple.
    Box(
        modifier = modifier
            .background(tutorialMaterialBackgroundColor)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = {
                    // No Operation: consumes clicks so they don't reach the content below the overlay
                }
            )
    ) {
        Column(
            modifier = Modifier
                .padding(horizontal = 30.dp)
                .align(Alignment.Center),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End
            ) {
                // clickable comes before padding, so the 16dp padding is part of the touch area
                // around the 15dp icon.
                Box(
                    modifier = Modifier
                        .clickable(onClick = onNextClick)
                        .padding(start = 16.dp, top = 16.dp, bottom = 16.dp)
                ) {
                    Icon(
                        painter = painterResource(R.drawable.ic_spinner_push),
                        contentDescription = null,
                        modifier = Modifier.width(15.dp).height(15.dp),
                        tint = Color.White
                    )
                }
            }

            val pagerState = rememberPagerState()
            val scope = rememberCoroutineScope()

            // weight with fill = false lets the pager shrink to its content but never grow past
            // the space left after the close row and indicator.
            BoxWithConstraints(modifier = Modifier.weight(1f, fill = false)) {
                val textMeasurer = rememberTextMeasurer()
                // The remember below is keyed on this list's equality and the width, so text is
                // re-measured when the resolved strings or the width change.
                val messages = tutorialPages.map { stringResource(it.messageResId) }
                // Height of the tallest message, so every page reserves the same space for it
                val maxTextWidthPx = remember(messages, constraints.maxWidth) {
                    // Measures each resolved message at the full available width and keeps the
                    // largest height in pixels. For example, heights of 40, 72 and 56 px give 72.
                    messages.maxOf {
                        textMeasurer.measure(
                            it,
                            style = TutorialMessageTextStyle,
                            constraints = Constraints(maxWidth = constraints.maxWidth)
                        ).size.height
                    }
                }

                // Providing null turns off the overscroll effect at the pager's first and last
                // page.
                CompositionLocalProvider(LocalOverscrollConfiguration provides null) {
                    HorizontalPager(
                        count = tutorialPages.size,
                        modifier = Modifier.background(TutorialPageBackgroundColor),
                        state = pagerState,
                        verticalAlignment = Alignment.Top,
                    ) { page ->
                        val isLast = page == tutorialPages.size - 1
                        val content = tutorialPages[page]

                        // The measured pixel height goes through pxIntToDp and becomes the fixed
                        // height of the message Text, so pages with shorter messages keep the same
                        // layout as the tallest one.
                        val paddingFraction = maxTextWidthPx.pxIntToDp()

                        // On the last page a tap hands control to the overlay's onNextClick; on
                        // any other page it starts an animated scroll to the next page.
                        TutorialContent(
                            content = content,
                            paddingFraction = paddingFraction,
                            onNextClick = {
                                if (isLast) {
                                    onNextClick()
                                    return@TutorialContent
                                }
                                scrollToNextPage(pagerState, scope)
                            }
                        )
                    }
                }

                // Remembered without keys, so once it is set to false it stays false for this
                // composition and auto-scroll does not resume after the user swipes back.
                val shouldAutoScrollState = remember { mutableStateOf(true) }
                // Stop auto scrolling once the last page is reached
                if (isLastPage(pagerState)) {
                    // This runs during composition, so the state turns off as soon as a
                    // recomposition sees the last page, whether the user swiped there or
                    // auto-scroll did.
                    shouldAutoScrollState.value = false
                }
                // Keyed on the remembered pagerState, so the loop starts once and is cancelled
                // when this part leaves the composition. Passing the effect's own scope makes each
                // scroll it launches a child of the same scope.
                LaunchedEffect(pagerState) {
                    autoScrollPage(pagerState, shouldAutoScrollState, this)
                }
            }

            HorizontalPagerIndicator(
                pagerState = pagerState,
                modifier = Modifier
                    .padding(top = 16.dp)
                    .navigationBarsPadding()
                    .align(Alignment.CenterHorizontally),
                activeColor = PagerIndicatorActiveColor,
                inactiveColor = PagerIndicatorInactiveColor,
            )
        }
    }
}

/**
 * Renders one tutorial page as a tappable column with an image, a title, a message of fixed height
 * and a button label. A tap anywhere on the column runs onNextClick.
 */
@Composable
private fun TutorialContent(
    content: ImageAndTextTutorialPageContent,
    paddingFraction: Dp,
    onNextClick: () -> Unit = {},
) {
    Column(
        modifier = Modifier
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = onNextClick
            ),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        val painter = painterResource(content.imageResId)
        // The aspect ratio comes from the painter's intrinsic size, so the image fills the width
        // and keeps its shape. For example, 300×200 gives 1.5, and a 360dp width gets a height of
        // 240dp.
        val imageSize = painter.intrinsicSize
        Image(
            painter = painter,
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(imageSize.width / imageSize.height),
        )

        Text(
            text = stringResource(content.titleResId),
            modifier = Modifier
                .padding(top = 24.dp),
            style = TutorialTitleTextStyle,
        )

        // Text that does not fit the fixed height is cut off with an ellipsis.
        Text(
            text = stringResource(content.messageResId),
            modifier = Modifier
                .padding(top = 16.dp)
                .padding(horizontal = 20.dp)
                .height(paddingFraction),
            overflow = TextOverflow.Ellipsis,
            style = TutorialMessageTextStyle,
        )

        Text(
            text = stringResource(content.buttonResId),
            modifier = Modifier
                .padding(vertical = 16.dp),
            color = colorResource(content.buttonColorResId),
        )
    }
}

/**
 * Waits 3000 ms, then checks both conditions before scrolling. A stop request or a reached last
 * page during the wait therefore skips that scroll, and the loop ends on its next check of the
 * flag.
 */
private suspend fun autoScrollPage(pagerState: PagerState, shouldAutoScrollState: State<Boolean>, scope: CoroutineScope) {
    while (shouldAutoScrollState.value) {
        // 3초 마다 다음 페이지로 이동
        delay(TimeUnit.SECONDS.toMillis(3L))
        if (!isLastPage(pagerState) && shouldAutoScrollState.value) scrollToNextPage(pagerState, scope)
    }
}

/**
 * For example, with 4 pages, current page 3 counts as last. With 0 pages the result is always
 * false, so an empty pager is never treated as finished.
 */
private fun isLastPage(pagerState: PagerState): Boolean {
    return pagerState.pageCount > 0 && pagerState.currentPage >= pagerState.pageCount - 1
}

/**
 * Does nothing on the last page, so the target index stays within pageCount. The scroll runs in a
 * launched coroutine, so the caller returns at once, and currentPage is read when the coroutine
 * runs.
 */
private fun scrollToNextPage(pagerState: PagerState, scope: CoroutineScope) {
    if (!isLastPage(pagerState)) {
        scope.launch {
            pagerState.animateScrollToPage(pagerState.currentPage + 1)
        }
    }
}
