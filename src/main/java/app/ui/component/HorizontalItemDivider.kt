package app.ui.component

import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.Dp
import app.R
import app.theme.dividerColor

/**
 * 리스트 아이템 간 구분선. 1px 두께의 Divider를 래핑.
 *
 * @param color 구분선 색상. 기본값은 [dividerColor].
 * @param startIndent Divider의 시작 들여쓰기(startIndent)로 전달되는 값. 기본값은 dimen 리소스 값.
 */
@Composable
fun HorizontalItemDivider(
    modifier: Modifier = Modifier,
    color: Color = dividerColor,
    startIndent: Dp = dimensionResource(R.dimen.divider_start_indent),
) {
    // The line is always one physical pixel thick at any density.
    Divider(
        modifier = modifier,
        color = color,
        thickness = with(LocalDensity.current) { 1.toDp() },
        startIndent = startIndent,
    )
}
