/*
 * Draws a text with a clickable icon placed inline after its last character, so the icon wraps
 * along with the text. The annotated string ends in an inline-content marker, and the
 * inlineContent map passed to Text supplies the icon under the same id. The placeholder reserves
 * width and height from iconSize converted to sp.
 */
package app.ui.component

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.unit.Dp
import app.theme.AppTextStyles
import app.util.toSp

/**
 * 텍스트 뒤에 인라인 아이콘을 표시하는 선언형 컴포저블.
 * Text + InlineTextContent 조합으로 아이콘을 텍스트 뒤에 인라인 배치.
 *
 * @param text 표시할 텍스트
 * @param iconRes 아이콘 drawable 리소스 ID
 * @param iconSize 아이콘 크기
 * @param onIconClick 아이콘 클릭 콜백
 */
@Composable
fun TextWithTrailingIcon(
    text: String,
    @DrawableRes iconRes: Int,
    iconSize: Dp,
    onIconClick: () -> Unit,
    modifier: Modifier = Modifier,
    style: TextStyle = AppTextStyles.body,
) {
    // This id must match both the appendInlineContent call and the inlineContent map key, or the
    // placeholder gets no content and the icon is not drawn.
    val inlineContentId = "inlineContentId"

    val annotatedText = buildAnnotatedString {
        append(text)
        // The "." is the alternate text standing in for the icon; the icon itself comes from the
        // inlineContent map.
        appendInlineContent(inlineContentId, ".")
    }

    Text(
        text = annotatedText,
        modifier = modifier,
        style = style,
        inlineContent = mapOf(
            inlineContentId to InlineTextContent(
                placeholder = Placeholder(
                    width = iconSize.toSp(),
                    height = iconSize.toSp(),
                    placeholderVerticalAlign = PlaceholderVerticalAlign.TextCenter,
                ),
            ) {
                // The Box fills the placeholder's height and pins the image to its bottom edge.
                Box(
                    modifier = Modifier.fillMaxHeight(),
                    contentAlignment = Alignment.BottomCenter,
                ) {
                    // Only the image is clickable, so tapping the text never calls onIconClick.
                    Image(
                        painter = painterResource(iconRes),
                        contentDescription = null,
                        modifier = Modifier
                            .size(iconSize)
                            .clickable(onClick = onIconClick),
                        alignment = Alignment.Center,
                    )
                }
            },
        ),
    )
}
