package editor.ui.component

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.padding
import androidx.compose.material.AppBarDefaults
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The editor's top bar: black, white content, no shadow. Title first, then the actions at the
 * end. Without windowInsets the bar does not pad itself for the status bar.
 */
@Composable
fun EditorTopBarContent(
    modifier: Modifier = Modifier,
    title: @Composable () -> Unit = EditorTopBarLayoutSingletons.firstEmptyContent,
    navigationIcon: (@Composable () -> Unit)? = null,
    actions: @Composable RowScope.() -> Unit = {},
    windowInsets: WindowInsets = WindowInsets(0, 0, 0, 0),
) {
    TopAppBar(
        title = title,
        windowInsets = windowInsets,
        modifier = modifier,
        navigationIcon = navigationIcon,
        actions = actions,
        backgroundColor = Color.Black,
        contentColor = Color.White,
        elevation = 0.dp,
    )
}

/**
 * A top bar with a one-line text title followed by [content] in the same row, below the status
 * bar.
 */
@Composable
fun EditorTopBar(
    modifier: Modifier = Modifier,
    title: String,
    contentPadding: PaddingValues = AppBarDefaults.ContentPadding,
    content: @Composable RowScope.() -> Unit = {},
) {
    TopAppBar(
        windowInsets = AppBarDefaults.topAppBarWindowInsets,
        modifier = modifier,
        backgroundColor = Color.Black,
        contentColor = Color.White,
        elevation = 0.dp,
        contentPadding = contentPadding,
    ) {
        Text(
            text = title,
            modifier = Modifier.padding(start = 12.dp),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            fontSize = 17.sp,
            fontWeight = FontWeight.Bold,
        )
        content()
    }
}
