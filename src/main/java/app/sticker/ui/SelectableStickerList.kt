/*
 * Shows stickers either as a fixed-column vertical grid or as a white horizontal row, with each
 * cell dimming unselected stickers and reporting taps through onSelect. Both public composables
 * pass item building to a private builder that wraps SelectableStickerItem, and each scrolls to
 * the selected index when the sticker list changes. The caller owns the selection: cells compare
 * their position to selectedIndex, and onSelect receives the tapped StickerImage rather than its
 * index.
 */
package app.sticker.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.apng2.AnimationType
import app.apng2.rememberApngAnimationController
import app.sticker.R
import com.linecorp.caldanor.model.StickerImage
import com.linecorp.caldanor.model.StickerType
import compose.extension.plus
import kotlinx.collections.immutable.ImmutableList

/**
 * Used only as the grid's content padding on all four sides; the horizontal row sets its own
 * padding.
 */
private val stickerSpacing = 16.dp

/**
 * columns feeds GridCells.Fixed, which needs a positive count; bottomPadding is added to the 16dp
 * padding, so passing 24dp gives 40dp at the bottom.
 */
@Composable
fun GridSelectableStickerList(
    stickers: ImmutableList<StickerImage>,
    selectedIndex: Int,
    columns: Int,
    onSelect: (StickerImage) -> Unit,
    modifier: Modifier = Modifier,
    bottomPadding: Dp = 0.dp
) {
    // LazyGrid 状态管理
    val gridState = rememberLazyGridState()
    // 固定列数
    val columnCount = GridCells.Fixed(columns)
    // 内边距设置
    val contentPadding = PaddingValues(stickerSpacing) + PaddingValues(bottom = bottomPadding)
    // 指定元素的纵向间隙
    val verticalArrangement = Arrangement.spacedBy(8.dp)
    // 指定元素的横向间隙
    val horizontalArrangement = Arrangement.spacedBy(8.dp)
    // 渲染LazyVerticalGrid
    LazyVerticalGrid(
        columns = columnCount,
        modifier = modifier,
        state = gridState,
        contentPadding = contentPadding,
        verticalArrangement = verticalArrangement,
        horizontalArrangement = horizontalArrangement,
    ) {
        // The grid scope is passed in explicitly so the builder can add items outside the lambda.
        buildGridItems(stickers, selectedIndex, onSelect, this)
    }

    // 自动滚动至选中的 index
    LaunchedEffect(stickers) {
        // Scrolls only when selectedIndex is below the list size, so with 5 stickers an index of 5
        // is skipped; the effect is keyed on stickers alone, so changing only selectedIndex does
        // not scroll again.
        if (stickers.size > selectedIndex) {
            gridState.scrollToItem(selectedIndex)
        }
    }
}

private fun buildGridItems(
    stickers: ImmutableList<StickerImage>,
    selectedIndex: Int,
    onSelect: (StickerImage) -> Unit,
    scope: LazyGridScope
) {
    // Items have no key, so selection is decided by position; each cell fills its column width at
    // a 1.15 width-to-height ratio, so a 115dp-wide cell is 100dp tall.
    scope.itemsIndexed(stickers) { index, image ->
        // 展示贴纸的单元格
        SelectableStickerItem(
            image = image,
            isSelected = index == selectedIndex,
            onSelect = onSelect,
            modifier = Modifier
                .fillMaxWidth() // 填满宽度
                .aspectRatio(1.15f), // 宽高比 1.15
        )
    }
}

/**
 * The row has no spacedBy arrangement: the gap comes from the 9dp horizontal padding on each item,
 * so neighbours sit 18dp apart and the first item is 19dp from the edge.
 */
@Composable
fun HorizontalSelectableStickerList(
    stickers: ImmutableList<StickerImage>,
    selectedIndex: Int,
    onSelect: (StickerImage) -> Unit,
    modifier: Modifier = Modifier
) {
    // LazyList 状态管理
    val rowState = rememberLazyListState()
    // 容器样式
    val rowModifier = modifier
        .background(Color.White) // 指定背景色
        .fillMaxWidth() // 填满宽度
    // 内边距
    val rowPadding = PaddingValues(horizontal = 10.dp, vertical = 26.dp)

    // 渲染LazyRow
    LazyRow(
        modifier = rowModifier,
        state = rowState,
        contentPadding = rowPadding,
    ) {
        buildRowItems(stickers, selectedIndex, onSelect, this)
    }

    // 自动滚动至选中的index
    LaunchedEffect(stickers) {
        // Same bounds guard and stickers-only key as the grid's scroll effect.
        if (stickers.size > selectedIndex) {
            rowState.scrollToItem(selectedIndex)
        }
    }
}

private fun buildRowItems(
    stickers: ImmutableList<StickerImage>,
    selectedIndex: Int,
    onSelect: (StickerImage) -> Unit,
    scope: LazyListScope
) {
    // Padding is applied before size, so the dimension resource sets the image area inside the 9dp
    // margins.
    scope.itemsIndexed(stickers) { index, image ->
        // 展示贴纸的单元格
        SelectableStickerItem(
            image = image,
            isSelected = index == selectedIndex,
            onSelect = onSelect,
            modifier = Modifier
                .padding(horizontal = 9.dp)
                .size(dimensionResource(R.dimen.selectable_sticker_size)),
        )
    }
}

@Composable
private fun SelectableStickerItem(
    image: StickerImage,
    isSelected: Boolean,
    onSelect: (StickerImage) -> Unit,
    modifier: Modifier = Modifier
) {
    // 动画控制器（仅动画贴纸需要）
    val animationController = if (image.stickerType == StickerType.ANIMATION) {
        // A controller is created only for animated stickers and starts stopped; every other type
        // passes null to the image.
        rememberApngAnimationController(animationType = AnimationType.Stopped)
    } else null

    // 处理点击行为
    val interactionSource = remember { MutableInteractionSource() }
    // indication = null removes the visual press feedback, and each tap reports the whole image to
    // onSelect.
    val clickableModifier = modifier
        .clickable(
            interactionSource = interactionSource,
            indication = null
        ) { onSelect(image) }

    // 预览模式下的占位色
    val painter = if (LocalInspectionMode.current) {
        // A light-gray placeholder is used only in inspection mode; at runtime the placeholder is
        // null.
        ColorPainter(Color.LightGray)
    } else null

    // 根据选中/非选中状态添加透明度
    val alpha = when (isSelected) {
        // Selected stickers draw fully opaque, and all others draw at 40% opacity.
        true -> 1f
        false -> 0.4f
    }

    // 绘制单个贴纸
    StickerAsyncImage(
        stickerType = image.stickerType,
        data = image.imageUrl,
        imageUrl = null,
        modifier = clickableModifier,
        alpha = alpha,
        apngController = animationController,
        placeholder = painter,
        error = painterResource(R.drawable.sticker_load_error),
    )
}
