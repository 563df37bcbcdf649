/*
 * Holds one shared composable lambda for a button's row content: a single bold white label read
 * from string resources, padded 16 dp on each side.
 */
package com.linecorp.caldanor.staticsticker.ui.decoframepackage.detail

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import resources.Strings

internal object ObdeNexPackageDetailComposables {

    /**
     * Typed as a RowScope extension so it fits a button's content slot directly; letterSpacing
     * 0.sp overrides any spacing from the text style.
     */
    val buttonContent: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(Strings.buttonLabel),
            modifier = Modifier.padding(horizontal = 16.dp),
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            color = Color.White,
            letterSpacing = 0.sp
        )
    }
}
