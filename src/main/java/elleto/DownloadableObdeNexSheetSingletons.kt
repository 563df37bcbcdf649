/*
 * Holds shared composable lambdas for a downloadable-item grid: a square shimmer placeholder for
 * lazy grid cells, and the loading and error slots for a Coil SubcomposeAsyncImage. The loading
 * slot shows a small green spinner, and the error slot draws a fixed drawable scaled with
 * ContentScale.Inside. Because these are vals on an object, every reference to them gets the same
 * lambda instance.
 */
package elleto

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope
import editor.ui.component.EditorShimmerEffectItem
import androidx.compose.foundation.layout.Box
import app.theme.PaletteColors
import editor.ui.DrawableIds

/**
 * The Int index given to itemsContent is ignored, so every placeholder cell looks the same.
 * aspectRatio(1f) with fillMaxWidth makes each one a square as wide as its grid column.
 */
internal object DownloadableObdeNexSheetSingletons {
    // --- (1) 아이템 자리에 보여줄 쉬머 함수 ---
    val itemsContent: @Composable LazyGridItemScope.(Int) -> Unit = {
        EditorShimmerEffectItem(Modifier.aspectRatio(1f).fillMaxWidth())
    }

    // --- (2) 로딩 중일 때 보여줄 함수 ---
    val loadingContentItem:
            @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit = {
        // 작은 로딩 인디케이터를 중앙에 렌더링
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            // The 18 dp spinner with a 1 dp stroke sits centred in a box that fills the image
            // slot, so the slot keeps its size while the image loads.
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                color = PaletteColors.GreenColor,
                strokeWidth = 1.dp
            )
        }
    }

    // --- (3) 에러 시 보여줄 함수 ---
    val errorContentItem:
            @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Error) -> Unit = {
        // 에러 이미지
        Image(
            painter = painterResource(DrawableIds.obdeNexError),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Inside
        )
    }
}
