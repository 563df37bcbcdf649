/*
 * Shows a text supplied by a suspend provider below a white app bar with a back button and a
 * one-line title cut off with an ellipsis. The text starts empty and is filled in when the
 * provider returns. It sits inside a scrolling area on the screen background colour.
 */
package app.sticker.screen

import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.AppBarDefaults
import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui.component.LcsAppBar
import app.ui.component.LcsAppBarBackButton
import resources.R.color as ColorIds

@Composable
fun LicenseScreen(
    title: String,
    licenseProvider: suspend () -> String?,
    modifier: Modifier = Modifier,
) {
    // Created once with an empty string. The loaded text is kept across later passes instead of
    // being reset.
    var licenseText by remember { mutableStateOf("") }
    // Remembered so the scroll position holds across passes.
    val scrollState = rememberScrollState()
    // In the content, the scaffold padding sits outside the scroll and the 24.dp padding inside
    // it, so that margin scrolls with the text. The scaffold insets are then marked as consumed
    // for anything below.
    Scaffold(
        contentWindowInsets = ScaffoldDefaults.contentWindowInsets,
        modifier = modifier,
        backgroundColor = colorResource(ColorIds.screenBackground),
        topBar = {
            LcsAppBar(
                backgroundColor = Color.White,
                navigationIcon = { LcsAppBarBackButton() },
                title = { Text(title, overflow = TextOverflow.Ellipsis, maxLines = 1) },
                elevation = 1.dp,
                windowInsets = AppBarDefaults.topAppBarWindowInsets,
            )
        },
    ) { paddings ->
        Text(
            licenseText,
            Modifier.padding(paddings).verticalScroll(scrollState).padding(24.dp).consumeWindowInsets(paddings),
            color = colorResource(ColorIds.bodyText),
            fontSize = 15.sp,
            lineHeight = 26.sp,
        )
    }
    // A new provider loads again; a null from the provider never reaches the text state.
    LaunchedEffect(licenseProvider) {
        // If the provider changes or the screen leaves the composition while loading, this run is
        // cancelled and its result is not written.
        licenseText = licenseProvider() ?: ""
    }
}
