package app.ui.component

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.RadioButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * 라디오 버튼과 텍스트를 가로로 배치한 선언형 옵션 아이템.
 *
 * @param text 옵션 텍스트
 * @param selected 선택 여부
 * @param onClick 클릭 콜백
 */
@Composable
fun RadioOption(
    text: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // No verticalAlignment is set, so the Row keeps its default top alignment; the Text centers
    // itself against the radio button.
    Row(
        modifier = modifier,
    ) {
        // Only the radio button receives onClick, so tapping the label does nothing unless the
        // caller's modifier adds a click.
        RadioButton(
            selected = selected,
            onClick = onClick,
        )
        Text(
            text = text,
            modifier = Modifier
                .align(Alignment.CenterVertically)
                .padding(start = 4.dp),
            color = MaterialTheme.colors.onSurface,
        )
    }
}
