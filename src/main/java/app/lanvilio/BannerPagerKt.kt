/*
 * Shows a 96dp strip of banner images that the user can page sideways, with a dot indicator and
 * optional auto-advance. One PagerState is shared by three parts: the pager, the indicator and the
 * auto-scroll effect. Each page turns its BannerItem into an image model for AsyncImage and
 * reports taps through onItemClick. While autoScroll is on, a LaunchedEffect keyed on the current
 * page waits the interval and then calls scrollToNext, which wraps from the last page back to the
 * first. A nested scroll connection keeps drags inside the pager.
 */
package app.lanvilio

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.LocalOverscrollConfiguration
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import app.R
import coil.compose.AsyncImage
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.HorizontalPagerIndicator
import com.google.accompanist.pager.PagerState
import com.google.accompanist.pager.rememberPagerState
import com.linecorp.caldanor.model.BannerItem
import compose.extension.plainClickable
import kotlinx.collections.immutable.PersistentList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@OptIn(ExperimentalFoundationApi::class, ExperimentalPagerApi::class)
@Composable
fun BannerPager(
    items: PersistentList<BannerItem>,
    autoScroll: Boolean,
    autoScrollIntervalMillis: Long,
    onItemClick: (BannerItem) -> Unit,
    modifier: Modifier = Modifier,
) {
    val pagerState: PagerState = rememberPagerState()
    val scope: CoroutineScope = rememberCoroutineScope()
    // remember keeps one connection object across recompositions, so nestedScroll is not handed a
    // new instance each time.
    val nestedScrollConnection: NestedScrollConnection = remember {
        object : NestedScrollConnection {
            override fun onPostScroll(
                consumed: Offset,
                available: Offset,
                source: NestedScrollSource
            ): Offset {
                // Consume all leftover scroll so it does not reach the parent
                return available
            }
        }
    }

    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(96.dp)
        ,
        contentAlignment = Alignment.TopStart
    ){
        // Pager without overscroll effect
        CompositionLocalProvider(LocalOverscrollConfiguration provides null) {
            // count comes straight from items.size, so an empty list gives a pager with no pages.
            HorizontalPager(
                modifier =
                    Modifier
                        .padding(top = 8.dp, bottom = 0.dp)
                        .nestedScroll(nestedScrollConnection),
                count = items.size,
                state = pagerState,
            ) { page ->
                val item = items[page]
                // The when is used as an expression with no else branch, so it must cover every
                // subtype of BannerItem. The model is either a drawable resource id or a bitmap,
                // and AsyncImage takes either one.
                val imageModel =
                    when (item) {
                        is BannerItem.BuiltInBannerItem -> item.imageResId
                        is BannerItem.LanEventBannerItem -> item.imageBitmap
                        // 擴充 when case 時，可避免忘記其他類別實作
                    }
                val bannerModifier =
                    Modifier
                        .padding(horizontal = 16.dp)
                        .fillMaxSize()
                // The placeholder drawable is shown until the model has loaded.
                AsyncImage(
                    model = imageModel,
                    contentDescription = null,
                    modifier = bannerModifier.plainClickable {
                        onItemClick(item)
                    },
                    placeholder = painterResource(R.drawable.banner_placeholder)
                )
            }
        }
        // The indicator reads the same pagerState, so its highlighted dot follows swipes and
        // auto-scrolls alike.
        HorizontalPagerIndicator(
            pagerState = pagerState,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 6.dp),
            activeColor = Color.White,
            indicatorWidth = 4.dp,
            indicatorHeight = 4.dp,
        )
        // Restarts after every page change, so the banner keeps advancing
        LaunchedEffect(autoScroll, pagerState.currentPage) {
            // When autoScroll is false, nothing is scheduled. Setting it back to true restarts the
            // effect, because autoScroll is one of its keys.
            if (!autoScroll) return@LaunchedEffect

            // If the user swipes during this wait, currentPage changes and the effect restarts, so
            // the interval always counts from the latest page change.
            delay(autoScrollIntervalMillis)
            // The scroll runs in the remembered scope, not the effect's own coroutine. The
            // animation changes currentPage, which cancels this effect, and running it here keeps
            // that cancel from stopping the animation halfway.
            scope.launch {
                pagerState.scrollToNext()
            }
        }
    }

}

@OptIn(ExperimentalPagerApi::class)
private suspend fun PagerState.scrollToNext() {
    if (pageCount > 0) {
        // With 3 pages and currentPage 2, the target is (2+1)%3 = 0, so the pager returns to the
        // first page. The pageCount check above avoids a modulo by zero when there are no pages.
        animateScrollToPage((currentPage + 1) % pageCount)
    }
}
