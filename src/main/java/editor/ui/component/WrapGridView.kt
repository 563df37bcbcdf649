/*
 * Lays items out top to bottom in rows of a fixed column count. Items are split into chunks of
 * that size, and each chunk becomes a full-width row whose cells all get equal weight, so every
 * column takes the same share of the width.
 */
package editor.ui.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.collections.immutable.ImmutableList

@Composable
fun <T> WrapVerticalGrid(
    items: ImmutableList<T>,
    columns: Int,
    modifier: Modifier = Modifier,
    horizontalSpacing: Dp = 0.dp,
    verticalSpacing: Dp = 0.dp,
    horizontalAlignment: Alignment = Alignment.Center,
    itemContent: @Composable (T) -> Unit
) {
    // 열 수가 0 이하이면 아무것도 그리지 않는다
    if (columns <= 0) return

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(verticalSpacing),
        horizontalAlignment = Alignment.Start
    ) {
        // The early return above also matters here, because chunked throws on a size that is not
        // positive.
        items.chunked(columns).forEach { rowItems ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(horizontalSpacing),
                verticalAlignment = Alignment.Top
            ) {
                // Each cell's content is placed inside its equal-width box by horizontalAlignment.
                rowItems.forEach { item ->
                    Box(
                        modifier = Modifier.weight(1f),
                        contentAlignment = horizontalAlignment
                    ) {
                        itemContent(item)
                    }

                }
                // 마지막 줄의 빈 칸을 같은 너비의 Spacer로 채운다
                repeat(columns - rowItems.size) {
                    // For example, with 7 items and 3 columns, the last row holds 1 item and 2
                    // spacers, so that item keeps a third of the width instead of stretching.
                    Spacer(
                        modifier = Modifier.weight(1f)
                    )
                }
            }
        }
    }
}
