/*
 * Provides app bar composables in two layouts. The deprecated slot version puts three rows (left,
 * center, right) in a ConstraintLayout inside a Surface, with the content color derived from the
 * background. LcsAppBarRenew forwards to that slot version with 16dp horizontal padding. The
 * title-based overload wraps Material's TopAppBar.
 */
package app.ui.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material.AppBarDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.material.TopAppBar
import androidx.compose.material.Surface
import androidx.compose.material.contentColorFor
import androidx.compose.material.primarySurface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension

import app.R

/**
 * LcsAppBar
 * -------------------
 * 일상적으로 사용하는 AppBar 컴포넌트
 */
@Deprecated("Use LcsAppBarRenew instead.")
@Composable
fun LcsAppBar(
    modifier: Modifier = Modifier,
    color: Color = MaterialTheme.colors.primarySurface,
    left: @Composable RowScope.() -> Unit = {},
    center: @Composable RowScope.() -> Unit = {},
    right: @Composable RowScope.() -> Unit = {},
    elevation: Dp = 0.dp,
    windowInsets: WindowInsets = WindowInsets(0, 0, 0, 0),
    padding: PaddingValues = PaddingValues(0.dp, 0.dp, 0.dp, 0.dp)
) {
    // 렌더링
    Surface(
        modifier = modifier,
        shape = RectangleShape,
        color = color,
        contentColor = contentColorFor(color),
        elevation = elevation
    ) {
        // The modifier order matters: the outer padding comes first, then the window insets, and
        // the fixed height applies only to what is left inside. A 24dp top inset therefore makes
        // the whole bar 24dp taller than app_bar_height, instead of squeezing the slots.
        ConstraintLayout(
            modifier = Modifier
                .padding(padding)
                .fillMaxWidth()
                .windowInsetsPadding(windowInsets)
                .height(dimensionResource(R.dimen.app_bar_height))
        ) {
            val (leftRef, centerRef, rightRef) = createRefs()

            // The left row is pinned only to the start and sized to its content, so a wide left
            // slot can overlap the center row.
            Row(
                modifier = Modifier.constrainAs(leftRef) {
                    centerVerticallyTo(parent)
                    start.linkTo(parent.start)
                },
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                left()
            }

            // The center row is centered on the parent, not on the space between the other slots,
            // so the title stays centered whatever the left and right widths are.
            Row(
                modifier = Modifier.constrainAs(centerRef) {
                    centerVerticallyTo(parent)
                    centerHorizontallyTo(parent)
                },
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                center()
            }

            // The right slot fills the space between the center slot and the parent's end.
            Row(
                modifier = Modifier.constrainAs(rightRef) {
                    start.linkTo(centerRef.end)
                    end.linkTo(parent.end)
                    width = Dimension.fillToConstraints
                    centerVerticallyTo(parent)
                },
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically
            ) {
                right()
            }
        }
    }
}

@Composable
fun LcsAppBarRenew(
    modifier: Modifier = Modifier,
    color: Color = MaterialTheme.colors.primarySurface,
    left: @Composable RowScope.() -> Unit = {},
    center: @Composable RowScope.() -> Unit = {},
    right: @Composable RowScope.() -> Unit = {},
    elevation: Dp = 0.dp,
    windowInsets: WindowInsets = WindowInsets(0, 0, 0, 0)
) {
    // Passing left, center and right selects the slot-based overload rather than the TopAppBar
    // one. Padding is fixed at 16dp on the start and end, with none at the top or bottom.
    LcsAppBar(
        modifier = modifier,
        color = color,
        left = left,
        center = center,
        right = right,
        elevation = elevation,
        windowInsets = windowInsets,
        padding = PaddingValues(horizontal = 16.dp)
    )
}

/**
 * App bar with a navigation icon, a title and actions: a Material TopAppBar in the app's colors.
 */
@Composable
fun LcsAppBar(
    modifier: Modifier = Modifier,
    backgroundColor: Color = MaterialTheme.colors.primarySurface,
    navigationIcon: @Composable (() -> Unit)? = null,
    title: @Composable () -> Unit = {},
    actions: @Composable RowScope.() -> Unit = {},
    elevation: Dp = AppBarDefaults.TopAppBarElevation,
    windowInsets: WindowInsets = WindowInsets(0, 0, 0, 0),
) {
    // contentColorFor gives the theme's matching "on" color when backgroundColor is a theme color.
    // Otherwise it falls back to the current LocalContentColor.
    TopAppBar(
        windowInsets = windowInsets,
        title = title,
        modifier = modifier,
        navigationIcon = navigationIcon,
        actions = actions,
        backgroundColor = backgroundColor,
        contentColor = contentColorFor(backgroundColor),
        elevation = elevation,
    )
}
