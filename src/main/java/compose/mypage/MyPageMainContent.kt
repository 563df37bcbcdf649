/*
 * Shows a pull-to-refresh, page-by-page list of sticker packages in which rejected packages can be
 * swiped away, with a confirmation dialog before deletion. Rows come from pagingState.items, and
 * each rejected row gets its DismissState from a map rebuilt whenever the items or the refresh
 * flag change. A finished swipe calls onItemDeleteSwipe and marks the id as pending in
 * itemToDelete, which makes ConfirmDeleteAlertDialogHost show the dialog. The dialog's three exits
 * lead to confirm, cancel or restoring the row. The footer row starts the next page load whenever
 * it is composed in the NotLoading state. A LaunchedEffect and the ViewModel effect flow clear the
 * swipe-attempt id and restore row state.
 */
@file:OptIn(ExperimentalMaterialApi::class)

package compose.mypage

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.DismissState
import androidx.compose.material.Divider
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.ui.res.painterResource
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.PullRefreshState
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.linecorp.usersticker.R
import app.buttons.ButtonKind
import app.buttons.showActionableAlertDialog
import caldanor.compose.ui.swipeDismissState
import app.theme.PaletteColors
import compose.extension.plus
import effect.FlowCollectEffect
import com.linecorp.caldanor.model.PagingState
import com.linecorp.caldanor.model.StickerPackageViewData
import com.linecorp.caldanor.model.viewmodel.MyPageViewModel
import kotlinx.collections.immutable.ImmutableList
import compose.mypage.SubmittedStickerPackageItem as StickerPackageListItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/**
 * 마이페이지 메인 콘텐츠.
 * 스티커 패키지를 표시하고, 풀 투 리프레시, 무한 스크롤, 슬라이드 삭제를 지원합니다.
 *
 * @param isPullRefreshing Pull to Refresh 중 여부
 * @param pagingState 스티커 패키지 목록을 담은 PagingState
 * @param onPullRefresh 스크롤 목록 새로고침 이벤트 처리 콜백
 * @param onItemClick 스티커 패키지 아이템 클릭 이벤트 처리 콜백
 * @param onItemDeleteSwipe 스와이프 삭제 콜백 (다이얼로그 표시)
 * @param onItemDeleteConfirm 다이얼로그 삭제 확인 콜백
 * @param onItemDeleteCancel 다이얼로그 취소 콜백
 * @param loadNextPage 다음 페이지 요청
 * @param effectFlow ViewModel로부터 전달된 이펙트
 * @param contentPadding LazyColumn contentPadding
 * @param showTopSpacing true = 아이템 상단 여백 없이 구분선 표시, 목록 하단 여백 16dp / false = 목록 하단 여백 110dp
 */
@Composable
fun MyPageMainContent(
    isPullRefreshing: Boolean,
    pagingState: PagingState<StickerPackageViewData>,
    onPullRefresh: () -> Unit,
    onItemClick: (id: Long) -> Unit,
    onItemDeleteSwipe: (id: Long) -> Unit,
    onItemDeleteConfirm: (id: Long) -> Unit,
    onItemDeleteCancel: (id: Long) -> Unit,
    loadNextPage: (page: Long) -> Unit,
    effectFlow: Flow<MyPageViewModel.Effect>,
    contentPadding: PaddingValues,
    modifier: Modifier = Modifier,
    showTopSpacing: Boolean = false
) {
    // The same isPullRefreshing flag drives both this state and the PullRefreshIndicator below, so
    // the gesture and the spinner stay in step.
    val pullRefreshState: PullRefreshState = rememberPullRefreshState(isPullRefreshing, onPullRefresh)

    // 삭제 확인 다이얼로그 상태 관리
    val itemToDelete: PendingDeleteState = remember { PendingDeleteState() }

    // 스와이프 삭제를 시도한 아이템 ID
    val itemIdToDelete: MutableState<Long?> = remember { mutableStateOf(null) }

    // This scope belongs to the composition, and resetDismissState uses it because
    // DismissState.reset is a suspend function.
    val coroutineScope: CoroutineScope = rememberCoroutineScope()

    // 슬라이드 삭제 상태 맵 (rejected 상태 아이템만 포함)
    val dismissStateMap: Map<Long, DismissState> = rememberStickerPackageIdToDismissStateMap(
        isPullRefreshing = isPullRefreshing,
        items = pagingState.items,
        itemIdToDelete = itemIdToDelete,
        onDismiss = { itemId ->
            onItemDeleteSwipe(itemId)
            itemToDelete.markForDelete(itemId)
        }
    )

    // This is passed to the footer so that it can scroll the loading or error footer into view.
    val lazyListState: LazyListState = rememberLazyListState()

    // 목록 하단 여백 (true → 16dp, false → 110dp)
    val bottomSpacing: Dp = if (showTopSpacing) 16.dp else 110.dp

    // Pulling is enabled only while no page is loading, so a pull during a next-page load is
    // ignored.
    Box(
        modifier = modifier.pullRefresh(pullRefreshState, !pagingState.isLoading)
    ) {
        // The caller's contentPadding is combined with the extra bottom space. For example, a
        // caller bottom of 8dp with showTopSpacing false should come to 118dp.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = lazyListState,
            contentPadding = contentPadding.plus(PaddingValues(bottom = bottomSpacing))
        ) {
            // 스티커 패키지 아이템 처리
            itemsIndexed(pagingState.items) { index, item ->
                val topPadding: Dp = if (showTopSpacing) {
                    // With showTopSpacing true, rows sit flush against each other and are
                    // separated only by the Divider below.
                    0.dp
                } else if (index == 0) {
                    // Only the row at index 0 uses the larger first-item margin. Every later row
                    // uses the regular margin.
                    dimensionResource(R.dimen.mypage_first_item_top_margin)
                } else {
                    dimensionResource(R.dimen.mypage_item_top_margin)
                }
                // The map lookup returns null for packages that are not rejected and for every row
                // during a refresh, so those rows get no swipe state.
                StickerPackageListItem(
                    item,
                    onItemClick,
                    Modifier.padding(top = topPadding),
                    dismissStateMap[item.stickerPackageId]
                )
                // The divider is drawn after every row, the last one included.
                if (showTopSpacing) {
                    Divider(color = PaletteColors.mist)
                }
            }

            // 리스트 뷰 페이지네이션용 아이템
            item {
                // The footer is always the single last item, after all package rows, so composing
                // it means the user has scrolled to the end.
                PackageListFooter(lazyListState, pagingState, loadNextPage)
            }
        }

        PullRefreshIndicator(
            isPullRefreshing,
            pullRefreshState,
            Modifier.align(Alignment.TopCenter)
        )
    }

    // 다이얼로그가 닫히면 스와이프 상태 복원
    val resetDismissState: (Long) -> Unit = { itemId ->
        coroutineScope.launch {
            // The row is restored first, and only then is the swipe-attempt id cleared, inside the
            // same launched coroutine.
            dismissStateMap[itemId]?.reset()
            itemIdToDelete.value = null
        }
    }

    // 아이템 삭제 확인 다이얼로그
    ConfirmDeleteAlertDialogHost(itemToDelete, resetDismissState, onItemDeleteConfirm, onItemDeleteCancel)

    // 목록에서 사라진 아이템이면 삭제 시도 ID 초기화
    LaunchedEffect(pagingState.items) {
        // The key is pagingState.items, so this runs again each time a new item list arrives. If
        // the swiped package is no longer in the list, for example after it was deleted, the stale
        // id is dropped.
        val deleteId = itemIdToDelete.value
        if (deleteId != null) {
            val itemExists = pagingState.items.any { it.stickerPackageId == deleteId }
            if (!itemExists) {
                itemIdToDelete.value = null
            }
        }
    }

    // Effect 소비: 아이템 삭제 취소시 상태 복원
    FlowCollectEffect(effectFlow) { effect ->
        if (effect is MyPageViewModel.Effect.ResetItemDismissState) {
            // Only the row named by the effect is restored. The attempt id is cleared only when it
            // matches, so a different pending swipe is left alone.
            dismissStateMap[effect.itemId]?.reset()
            if (itemIdToDelete.value == effect.itemId) {
                itemIdToDelete.value = null
            }
        }
    }
}

/**
 * Chooses the footer by paging state. In NotLoading, composing the footer asks for the page after
 * pagingState.key. The LazyColumn composes the footer only when it nears the viewport, so this
 * works as infinite scroll. Keying each LaunchedEffect on the key means each key triggers its load
 * or scroll only once, and a null key requests nothing.
 */
@Composable
private fun PackageListFooter(
    lazyListState: LazyListState,
    pagingState: PagingState<StickerPackageViewData>,
    loadNextPage: (page: Long) -> Unit
) {
    when (pagingState) {
        is PagingState.NotLoading -> {
            // Effect: 다음 페이지 로드
            LaunchedEffect(pagingState.key) {
                pagingState.key?.let { mostRecentId ->
                    loadNextPage(mostRecentId)
                }
            }
        }
        is PagingState.LoadingNextPage -> {
            // Footer: 로딩 인디케이터 표시
            PackageLoadingFooter()

            // Effect: 로딩 아이템 visible
            LaunchedEffect(pagingState.key) {
                // This runs once per key after the loading footer appears, so the user sees the
                // spinner without scrolling.
                lazyListState.animateScrollToItem(
                    pagingState.items.size + 1
                )
            }
        }
        is PagingState.FailedToLoadNewPage -> {
            // Footer: 로딩 에러
            PackageErrorFooter(
                onRetryClick = {
                    pagingState.key?.let { mostRecentId ->
                        loadNextPage(mostRecentId)
                    }
                }
            )

            // Effect: 로딩 에러 아이템 visible
            LaunchedEffect(pagingState.key) {
                // On failure the list scrolls to the end in the same way, so the retry button is
                // visible. A retry reuses the same key.
                lazyListState.animateScrollToItem(
                    pagingState.items.size + 1
                )
            }
        }
    }
}

/**
 * The loading and error footers share mypage_footer_height, so swapping one for the other does not
 * change the row height.
 */
@Composable
private fun PackageLoadingFooter() {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(dimensionResource(R.dimen.mypage_footer_height)),
        contentAlignment = Alignment.Center
    ) {
        // The spinner is indeterminate and is centered in the fixed-height footer box.
        CircularProgressIndicator(color = PaletteColors.accentColor)
    }
}

/**
 * The footer is a single retry button, and onRetryClick is passed in from PackageListFooter.
 */
@Composable
private fun PackageErrorFooter(onRetryClick: () -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(dimensionResource(R.dimen.mypage_footer_height)),
        contentAlignment = Alignment.Center
    ) {
        Button(
            onClick = onRetryClick,
            shape = RectangleShape,
            colors = ButtonDefaults.buttonColors(
                backgroundColor = PaletteColors.accentColor,
                contentColor = Color.Red,
                disabledBackgroundColor = PaletteColors.mist
            )
        ) {
            // The icon has no content description, so screen readers get no label for the button.
            Icon(painter = painterResource(R.drawable.ic_refresh), contentDescription = null)
        }
    }
}

/**
 * rejected 상태 아이템의 ID별 슬라이드 삭제 상태 맵. 새로고침 중에는 비어 있습니다.
 */
@Composable
private fun rememberStickerPackageIdToDismissStateMap(
    isPullRefreshing: Boolean,
    items: ImmutableList<StickerPackageViewData>,
    itemIdToDelete: MutableState<Long?>,
    onDismiss: (id: Long) -> Unit
): Map<Long, DismissState> {
    // The DismissStates are created once per items/refresh change, but they call through this
    // updated holder. This way they always reach the latest onDismiss, even though the caller
    // builds a new lambda on every composition.
    val currentOnDismiss by rememberUpdatedState(onDismiss)
    // A new item list or a change of the refresh flag throws away the old DismissStates, so any
    // partial swipe offset is lost. During a refresh the map is empty and no row can be swiped.
    return remember(isPullRefreshing, items) {
        if (isPullRefreshing) {
            emptyMap()
        } else {
            // Only rejected packages get an entry. For example, ids 1 (rejected), 2 (not rejected)
            // and 3 (rejected) give a map keyed by 1 and 3.
            items
                .filter { it.isRejected }
                .map { it.stickerPackageId }
                .associateWith { id ->
                    swipeDismissState(id, itemIdToDelete) { currentOnDismiss(id) }
                }
        }
    }
}

/**
 * Hosts the delete confirmation. The dialog is in the composition only while itemToDelete holds an
 * id.
 */
@Composable
private fun ConfirmDeleteAlertDialogHost(
    itemToDelete: PendingDeleteState,
    onDismiss: (id: Long) -> Unit,
    onItemDeleteConfirm: (id: Long) -> Unit,
    onItemDeleteCancel: (id: Long) -> Unit
) {
    // This null check re-runs on recomposition, so clearing the pending id removes the dialog.
    if (itemToDelete.getItemToDelete() != null) {
        // The strings are read here in composable scope, because the click lambdas below cannot
        // call stringResource.
        val titleText = stringResource(R.string.delete_title)
        val messageText = stringResource(R.string.delete_message)
        val confirmButtonText = stringResource(R.string.delete_confirm)

        // 삭제 확인 다이얼로그 핸들러
        val onDeleteSwipeDismissed: () -> Unit = {
            itemToDelete.getItemToDelete()?.let { id ->
                onDismiss(id)
            }
            itemToDelete.clearItemToDelete()
        }
        // Confirming passes the pending id to onItemDeleteConfirm and then clears it, which closes
        // the dialog.
        val onDeleteConfirmed: () -> Unit = {
            itemToDelete.getItemToDelete()?.let { id ->
                onItemDeleteConfirm(id)
            }
            itemToDelete.clearItemToDelete()
        }
        // The cancel button reports the pending id to onItemDeleteCancel. Unlike the other two
        // handlers, it does not clear the pending id.
        val onDeleteTapped: () -> Unit = {
            itemToDelete.getItemToDelete()?.let { id ->
                onItemDeleteCancel(id)
            }
        }

        // Back or outside-tap restores the swiped row through onDismiss and clears the pending id.
        // The action button confirms the delete. The dismiss button cancels through
        // onItemDeleteCancel.
        showActionableAlertDialog(
            onDismissRequest = { onDeleteSwipeDismissed() },
            onActionClick = { onDeleteConfirmed() },
            title = titleText,
            text = messageText,
            actionButtonText = confirmButtonText,
            dismissAction = { onDeleteTapped() },
            buttonType = ButtonKind.DangerAction
        )
    }
}
