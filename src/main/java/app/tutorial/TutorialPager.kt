/*
 * Shows a list of tutorial steps as swipeable, optionally animated images inside a dialog, with a
 * close icon and a page indicator. TutorialPagerHost reads the steps from a TutorialState and
 * renders each page through TutorialImage. One PagerState drives the pager, the indicator and the
 * auto-scroll effects. While auto-scroll is active, an effect keyed on the current page waits for
 * that step's delayTime. It then launches a scroll to the next page, and that page change restarts
 * the effect, chaining the steps until the last page.
 */
package app.tutorial

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.LocalOverscrollConfiguration
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.HorizontalPagerIndicator
import com.google.accompanist.pager.PagerState
import com.google.accompanist.pager.rememberPagerState

import app.theme.PaletteColors
import app.config.AssetUrls
import app.tutorial.TutorialStep as TutorialData
import app.resources.R
import app.apng2.ApngAsyncImage
import app.apng2.rememberApngAnimationController
import compose.extension.plainClickable

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import kotlin.time.Duration.Companion.seconds

/**
 * Back press dismisses but outside taps do not; disabling the platform default width lets the
 * Column's padding and aspect ratio set the dialog size.
 */
private val dialogProperties = DialogProperties(
    dismissOnBackPress = true,
    dismissOnClickOutside = false,
    usePlatformDefaultWidth = false
)

/**
 * Shows a single tutorial image filling the page; animated sources get an APNG controller.
 */
@Composable
fun TutorialImage(
    tutorialImageSource: TutorialData,
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier
            .fillMaxSize()
    ) {
        // An Asset step holds a string resource whose resolved text AssetUrls turns into a URL,
        // while a Drawable step passes its resource id; either is handed to ApngAsyncImage as
        // data.
        val imageSource = when (tutorialImageSource) {
            is TutorialData.Asset -> AssetUrls.toAssetUrl(stringResource(tutorialImageSource.imageName))
            is TutorialData.Drawable -> tutorialImageSource.imageResId
        }
        // Only animated steps get an animation controller; static images pass null.
        val apngState = if (tutorialImageSource.isAnimated) {
            rememberApngAnimationController()
        } else {
            null
        }

        ApngAsyncImage(
            data = imageSource,
            contentDescription = null,
            modifier = Modifier
                .fillMaxSize()
                .align(Alignment.Center),
            animationController = apngState,
            contentScale = ContentScale.Fit
        )
    }
}

/**
 * Shows the tutorial pages in a dialog while the state has tutorials, scrolling
 * through them automatically while auto-scroll is active.
 */
@OptIn(ExperimentalPagerApi::class, ExperimentalFoundationApi::class)
@Composable
fun TutorialPagerHost(
    tutorialHostState: TutorialState
) {
    // The dialog is composed only while the state reports tutorials, so it leaves composition once
    // hasTutorials returns false.
    if (tutorialHostState.hasTutorials()) {
        Dialog(
            onDismissRequest = tutorialHostState::dismiss,
            properties = dialogProperties
        ) {
            val configuration = LocalConfiguration.current
            // Height is capped at 85% of screen height and the aspect ratio is resolved from
            // height first; for example, an 800dp screen gives at most 680dp tall and about 378dp
            // wide (680 × 0.55658627).
            Column(
                modifier = Modifier
                    .padding(horizontal = 30.dp)
                    .fillMaxWidth()
                    .heightIn(
                        max = (configuration.screenHeightDp * 0.85).dp
                    )
                    .aspectRatio(0.55658627f, matchHeightConstraintsFirst = true)
            ) {
                // Unspecified tint keeps the drawable's own colors; tapping calls the same dismiss
                // as the back press.
                Icon(
                    painter = painterResource(R.drawable.ic_close),
                    modifier = Modifier
                        .padding(bottom = 16.dp)
                        .size(15.dp)
                        .plainClickable {
                            tutorialHostState.dismiss()
                        }
                        .align(Alignment.End),
                    contentDescription = null,
                    tint = Color.Unspecified
                )

                // This state is shared by the pager, the indicator and both auto-scroll effects,
                // so all of them follow the same current page.
                val pagerState = rememberPagerState()

                Column(
                    modifier = Modifier
                        .weight(1f)
                        .clip(RoundedCornerShape(6.dp))
                        .background(Color.Transparent)
                ) {
                    // No overscroll effect on the pager
                    CompositionLocalProvider(LocalOverscrollConfiguration provides null) {
                        // Each page looks up its step with getOrNull, so an index outside the
                        // current list renders an empty page rather than throwing.
                        HorizontalPager(
                            count = tutorialHostState.getTutorials().size,
                            modifier = Modifier.weight(1f),
                            state = pagerState,
                            verticalAlignment = Alignment.Top
                        ) { page ->
                            val tutorial = tutorialHostState.getTutorials().getOrNull(page)
                            tutorial?.let {
                                TutorialImage(
                                    tutorialImageSource = tutorial
                                )
                            }
                        }
                    }
                }

                HorizontalPagerIndicator(
                    pagerState = pagerState,
                    modifier = Modifier
                        .padding(top = 16.dp)
                        .align(Alignment.CenterHorizontally),
                    activeColor = PaletteColors.primary,
                    inactiveColor = PaletteColors.mist
                )

                // The scroll is launched in this composition-scoped coroutine rather than inside
                // the effect, because the scroll changes currentPage, which restarts the effect
                // and would cancel an animation running in the effect's own coroutine.
                val coroutineScope = rememberCoroutineScope()

                // Both effects exist only while auto-scroll is active; once it reads inactive on
                // recomposition they leave composition and are cancelled.
                if (tutorialHostState.isAutoScrollActive()) {
                    LaunchedEffect(
                        key1 = pagerState.currentPage
                    ) {
                        // Reaching the last page, whether by auto-scroll or by a manual swipe,
                        // stops auto-scroll.
                        if (pagerState.isLastPage()) {
                            tutorialHostState.stopAutoScroll()
                        }
                    }

                    LaunchedEffect(
                        key1 = pagerState.currentPage
                    ) {
                        // This check repeats the outer one because the first effect may already
                        // have stopped auto-scroll for this page.
                        if (!tutorialHostState.isAutoScrollActive()) {
                            return@LaunchedEffect
                        }
                        val currentPage = pagerState.currentPage
                        val step = tutorialHostState.getTutorials().getOrNull(currentPage) ?: return@LaunchedEffect

                        // Wait for delay
                        delay(step.delayTime.seconds)

                        // Then schedule scroll and chain next delay via key changes
                        val nextPage = pagerState.currentPage + 1
                        // With 3 pages, a step on page 2 gives nextPage 3, which is not less than
                        // 3, so auto-scroll stops instead of scrolling.
                        if (nextPage >= pagerState.pageCount) {
                            tutorialHostState.stopAutoScroll()
                            return@LaunchedEffect
                        }

                        // The launched scroll job is stored in the state; when its page change
                        // lands, this effect restarts with the new page's delay.
                        tutorialHostState.setAutoScrollJob(
                            coroutineScope.launch {
                                pagerState.animateScrollToPage(nextPage)
                            }
                        )
                    }
                }
            }
        }
    }
}

/**
 * True when the current page is the final index; with zero pages this compares against -1 and is
 * always false.
 */
@OptIn(ExperimentalPagerApi::class)
fun PagerState.isLastPage() = currentPage == pageCount - 1
