package app.ui.component

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.sp
import app.common.R
import kotlinx.collections.immutable.PersistentList

/**
 * 多错误文本显示组件
 * Multi Error Text Display Component
 *
 * 显示多个错误文本，每行一个错误
 * 如果错误列表为空则不显示任何内容
 *
 * @param errorList 错误信息列表
 * @param modifier 修饰符
 * @param showTitle 为 true 时只显示标题，而不显示错误列表
 * @param textStyle 文本样式
 */
@Composable
fun MultiErrorText(
    errorList: PersistentList<String>,
    modifier: Modifier = Modifier,
    showTitle: Boolean = false,
    textStyle: TextStyle = TextStyle(color = colorResource(R.color.text_error), fontSize = 11.sp),
) {
    if (errorList.isEmpty()) {
        // 如果错误列表为空，则不显示任何内容
        // If the error list is empty, do not show anything
        return
    }

    // When showTitle is true, only the generic title appears and none of the list entries are
    // shown, whatever their count.
    if (showTitle) {
        Text(
            text = stringResource(R.string.multi_error_title),
            modifier = modifier,
            style = textStyle,
        )
    } else {
        // Each error appears on its own line. For example, ["a", "b"] renders as "a\nb".
        Text(
            text = errorList.joinToString("\n"),
            modifier = modifier,
            style = textStyle,
        )
    }
}
