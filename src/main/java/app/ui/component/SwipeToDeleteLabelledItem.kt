/*
 * Provides a RowScope content lambda that fills its row with red and shows a white, localized
 * delete label near the end edge, inset by 21dp.
 */
package app.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import strings.R

// Background shown behind an item while it is swiped away
internal val content: @Composable RowScope.() -> Unit = {
    Box(modifier = Modifier.fillMaxSize().background(color = Color.Red)) {
        // CenterEnd and end padding both follow layout direction, so the label sits at the right
        // in left-to-right layouts and at the left in right-to-left ones, vertically centered in
        // both.
        Text(
            modifier = Modifier.padding(end = 21.dp).align(Alignment.CenterEnd),
            text = stringResource(R.string.delete),
            fontSize = 15.sp,
            color = Color.White,
        )
    }
}
