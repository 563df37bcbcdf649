/*
 * Builds the item lists for two bottom sheets and hands each to StickerListBottomSheet with the
 * caller's content padding. Each item's enabled flag is computed from the numbers passed in, so
 * the sheets keep no state and only the callbacks report choices back.
 */
package app.stickerlist

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.R
import app.ui.component.ButtonVariant
import app.ui.component.StickerListBottomSheet
import app.ui.component.StickerListBottomSheetItem
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toPersistentList

/**
 * "패키지 용량 선택" 바텀시트.
 *
 * [currentCapacity] 이하의 후보만 활성화한다.
 */
@Composable
fun SelectPackageCapacityBottomSheet(
    currentCapacity: Int,
    packageCapacityCandidates: ImmutableList<Int>,
    onItemClick: (Int) -> Unit,
    contentPadding: PaddingValues,
) {
    // Each candidate becomes one item, in the given order. A candidate is enabled only when it
    // does not exceed currentCapacity: with currentCapacity 30 and candidates 10, 30 and 50, the
    // first two are enabled and 50 is disabled. Tapping an item passes its capacity to
    // onItemClick.
    val items =
        packageCapacityCandidates.map { capacity ->
            StickerListBottomSheetItem(
                title = "$capacity ${stringResource(R.string.package_capacity_unit)}",
                onClick = { onItemClick(capacity) },
                enabled = currentCapacity >= capacity,
            )
        }.toPersistentList()

    StickerListBottomSheet(
        sheetItems = items,
        contentPadding = contentPadding,
    )
}

/**
 * "스티커 순서 변경/다중 선택/삭제" 바텀시트.
 *
 * 각 항목은 활성 상태를 내포한다:
 * - [count] > 1: 순서 변경 (2개 이상일 때만)
 * - [count] > 0: 다중 선택 (1개 이상일 때만)
 */
@Composable
fun LanviLioEditBottomSheet(
    count: Int,
    onChangeStickerOrderClick: () -> Unit,
    onSelectMultipleStickerClick: () -> Unit,
    onDeleteLanviLioClick: () -> Unit,
    contentPadding: PaddingValues,
) {
    // With count 1 the reorder item is disabled but multi-select is enabled; with count 0 both are
    // disabled. The delete item sets no enabled value, so it keeps the item's default, and it uses
    // the red text variant.
    val items =
        persistentListOf(
            StickerListBottomSheetItem(
                title = stringResource(R.string.change_sticker_order),
                onClick = onChangeStickerOrderClick,
                enabled = count > 1,
            ),
            StickerListBottomSheetItem(
                title = stringResource(R.string.select_multiple_stickers),
                onClick = onSelectMultipleStickerClick,
                enabled = count > 0,
            ),
            StickerListBottomSheetItem(
                title = stringResource(R.string.delete_sticker_group),
                onClick = onDeleteLanviLioClick,
                buttonStyle = ButtonVariant.RedText,
            ),
        )

    StickerListBottomSheet(
        sheetItems = items,
        contentPadding = contentPadding,
    )
}
