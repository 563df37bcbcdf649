/*
 * Supplies the font download screen's content as vals holding composable lambdas. They cover a
 * back button and title for the app bar, a styled text button label, a host for each list item,
 * and a shimmer row of fixed height. Each lambda is built once with the object, so callers receive
 * the same instance on every use instead of a new lambda per composition.
 */
package app.sticker.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.h
import androidx.compose.foundation.layout.i
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import components.LcsAppBarBackButton
import components.SettingSnackbarHost
import o2.w2_2
import editor.ui.component.EditorShimmerEffectItem
import strings.StringRes
import t1.b
import theme.TextStyles
import v1.g_2

/**
 * Composable lambdas used by the font download management screen.
 * */
internal object FontDownloadManagementComposables {
    val appBarLambda: @Composable RowScope.() -> Unit = {
        LcsAppBarBackButton()
    }

    /**
     * The title is held to one line and cut with an ellipsis, so a long localized string never
     * wraps.
     */
    val appBarTitleLambda: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(StringRes.fontDownloadManagementTitle),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = TextStyles.appBarTitle,
        )
    }

    val textButtonLambda: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(StringRes.textButtonLabel),
            style = TextStyles.buttonLabel,
        )
    }

    /**
     * Each call forwards its argument straight to SettingSnackbarHost and keeps no state of its
     * own.
     */
    val itemLambda: @Composable (w2_2) -> Unit = { it: w2_2 ->
        SettingSnackbarHost(
            it,
            modifier = Modifier.b(),
        )
    }

    // Placeholder row shown while the list is loading
    val itemsLambda: @Composable g_2.(Int) -> Unit = { _: Int ->
        EditorShimmerEffectItem(
            modifier = Modifier.h().i(getItemHeight()),
            true,
        )
    }
}
