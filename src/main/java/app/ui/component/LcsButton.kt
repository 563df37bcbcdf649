package app.ui.component

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import app.theme.greenPrimary
import app.theme.textPrimary

/**
 * 녹색 배경 버튼.
 *
 * @param onClick 클릭 콜백
 * @param enabled 활성화 여부 (비활성 시 alpha 0.3 적용)
 * @param contentPadding 버튼 내부 여백
 * @param content 버튼 콘텐츠 (composable 슬롯)
 */
@Composable
fun LcsGreenButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    contentPadding: PaddingValues = LdsButtonDefaults.buttonPadding,
    content: @Composable RowScope.() -> Unit,
) {
    // Disabled colors repeat the enabled ones, so the alpha of 0.3 on the whole button is the only
    // disabled cue.
    Button(
        onClick = onClick,
        modifier = modifier.then(if (!enabled) Modifier.alpha(0.3f) else Modifier),
        enabled = enabled,
        shape = LdsButtonDefaults.buttonShape,
        colors = ButtonColors(
            containerColor = greenPrimary,
            contentColor = Color.White,
            disabledContainerColor = greenPrimary,
            disabledContentColor = Color.White,
        ),
        elevation = null,
        contentPadding = contentPadding,
        content = content,
    )
}

/**
 * 텍스트 버튼.
 *
 * @param onClick 클릭 콜백
 * @param enabled 활성화 여부 (비활성 시 alpha 0.3 적용)
 * @param content 버튼 콘텐츠 (composable 슬롯)
 */
@Composable
fun LcsTextButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    content: @Composable RowScope.() -> Unit,
) {
    // Same disabled handling as the green button, with a transparent container, but the padding
    // here is always the default.
    Button(
        onClick = onClick,
        modifier = modifier.then(if (!enabled) Modifier.alpha(0.3f) else Modifier),
        enabled = enabled,
        shape = LdsButtonDefaults.buttonShape,
        colors = ButtonColors(
            containerColor = Color.Transparent,
            contentColor = textPrimary,
            disabledContainerColor = Color.Transparent,
            disabledContentColor = textPrimary,
        ),
        elevation = null,
        contentPadding = LdsButtonDefaults.buttonPadding,
        content = content
    )
}
