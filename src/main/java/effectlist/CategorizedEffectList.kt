/*
 * Renders two horizontal rows kept in step through shared state: selectedState holds the marked
 * category and listState holds the effect row's scroll. Tapping a category reports it upward and
 * then, in a coroutine, calls selectEffectScroll with the category, the scroll state, the index
 * and selectedState. Whenever selectedEffectType changes, a LaunchedEffect converts the fixed item
 * width, spacing and padding to pixels and passes them, with the effect list, to scrollToEffect.
 * Nothing is drawn when the index has no categories.
 */
package effectlist

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.filter.EffectCategoryIndex
import app.theme.PaletteColors
import com.linecorp.caldanor.filter.core.FilterType
import compose.extension.rippleClickable
import filter.FilterTheme
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.launch

/**
 * The width of each effect cell and its preview. At density 2.0 these three values become 128, 16
 * and 32 px when passed to scrollToEffect, so any change here also changes the values
 * scrollToEffect receives.
 */
private val EffectItemWidth = 64.dp
private val EffectItemSpacing = 8.dp
private val EffectListPadding = 16.dp

/**
 * The filter sheet's effect list: a row of the categories (the recent one first) over a row of the
 * effects. A tapped category scrolls the effects to its first one; a selected effect is scrolled
 * into view and its category marked.
 */
@Composable
internal fun CategorizedEffectList(
    categoryIndex: EffectCategoryIndex,
    selectedEffectType: FilterType.EffectType?,
    onEffectTypeSelected: (FilterType.EffectType) -> Unit,
    onEffectCategorySelected: (FilterTheme) -> Unit,
    modifier: Modifier = Modifier,
    isExpanded: Boolean = false,
) {
    val categories = categoryIndex.categories
    if (categories.isEmpty()) return
    // Seeded once from the incoming effect's styleCategory. remember has no key, so later changes
    // of selectedEffectType do not reset this value here.
    val selectedState = remember { mutableStateOf(selectedEffectType?.styleCategory) }
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    val onCategorySelected: (FilterTheme) -> Unit = { category ->
        onEffectCategorySelected(category)
        scope.launch { selectEffectScroll(category, listState, categoryIndex, selectedState) }
    }
    Column(modifier, verticalArrangement = Arrangement.spacedBy(if (isExpanded) 24.dp else 16.dp)) {
        LazyRow(contentPadding = PaddingValues(horizontal = EffectListPadding), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            // With no marked category, the first one is shown as selected; content is built once
            // per pass and then called for each index.
            val content = CategoryItemContent(categories, selectedState.value ?: categories.first(), onCategorySelected)
            items(categories.size) { content.invoke(this, it) }
        }
        LazyRow(
            state = listState,
            contentPadding = PaddingValues(horizontal = EffectListPadding),
            horizontalArrangement = Arrangement.spacedBy(EffectItemSpacing),
        ) {
            // The first effect of every category gets an extra 8 dp start inset, which sets the
            // categories apart inside the single row.
            items(categoryIndex.effects) { effectType ->
                effectItem(
                    effectType,
                    isSelected = effectType == selectedEffectType,
                    modifier = if (categoryIndex.isFirstInCategory(effectType)) Modifier.padding(start = 8.dp) else Modifier,
                    onSelect = onEffectTypeSelected,
                )
            }
        }
    }
    val density = LocalDensity.current
    // Keyed on selectedEffectType, so this reruns only when the selection changes, including a
    // change to null.
    LaunchedEffect(selectedEffectType) {
        with(density) {
            scrollToEffect(
                this@LaunchedEffect, categoryIndex.effects.toPersistentList(), selectedEffectType, EffectItemWidth.toPx(),
                EffectItemSpacing.toPx(), EffectListPadding.toPx(), listState, selectedState,
            )
        }
    }
}

/** Marks [category] as the selected one; none leaves the mark where it is. */
internal fun MutableState<FilterTheme?>.updateSelectedCategory(category: FilterTheme?) {
    // Ignoring null keeps the last category marked rather than letting the row fall back to its
    // first category.
    if (category != null) value = category
}

/**
 * Each effect cell is 64 x 88 dp: the square preview on top and the one-line name below. A
 * selected effect shows an accent border and an accent name.
 */
@Composable
internal fun effectItem(
    effectType: FilterType.EffectType,
    isSelected: Boolean,
    modifier: Modifier = Modifier,
    onSelect: (FilterType.EffectType) -> Unit,
) {
    Column(
        modifier.size(EffectItemWidth, 88.dp).rippleClickable { onSelect(effectType) },
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Image(
            painterResource(effectType.previewResId),
            contentDescription = effectType.name,
            modifier = Modifier.size(EffectItemWidth).border(
                2.dp,
                if (isSelected) PaletteColors.accent else Color.Transparent,
                RoundedCornerShape(8.dp),
            ),
        )
        Text(effectType.name, color = if (isSelected) PaletteColors.accent else Color.White, fontSize = 10.sp, maxLines = 1)
    }
}

@Composable
internal fun effectStyleCategory(theme: FilterTheme, isSelected: Boolean, onSelect: () -> Unit) {
    Text(
        theme.displayName,
        Modifier.rippleClickable(onClick = onSelect),
        color = if (isSelected) Color.White else PaletteColors.secondaryContent,
        fontSize = 13.sp,
    )
}

/**
 * Reuses the category label with FilterTheme.RECENT, so the recent entry looks and behaves like
 * any other category.
 */
@Composable
internal fun recentCategory(isSelected: Boolean, onSelect: () -> Unit) =
    effectStyleCategory(FilterTheme.RECENT, isSelected, onSelect)
