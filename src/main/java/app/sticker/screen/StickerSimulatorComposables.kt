/*
 * Holds ready-made composable lambdas as values in one object, which callers can pass directly as
 * slot content. Two of them draw the img_sending drawable, one shows the localized simulator title
 * in an app bar row, and two pass the caller's modifier on to StickerImage.
 */
package app.sticker.screen

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow

import app.theme.AppTheme
import app.theme.AppTypography

import qp.R

import compose.extension.toDpSize

public object StickerSimulatorComposables {

    /**
     * Passes the given modifier to StickerImage unchanged.
     */
    val modifierLambda: @Composable (Modifier) -> Unit = { modifier ->
        StickerImage(modifier)
    }

    /**
     * The title is limited to one line and ends with an ellipsis when too long; its color is read
     * from AppTheme.colors during composition, so it follows the current theme.
     */
    val appBarLambda: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.caldanor_newsticker_titlebar_simulator),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = AppTypography.appBarTitle.copy(color = AppTheme.colors.titleText),
        )
    }

    /**
     * The image is sized from the painter's intrinsic size through toDpSize with 2.0f, instead of
     * filling its box as simulatorContentLambda does.
     */
    val messageItemLambda: @Composable BoxScope.() -> Unit = {
        val painter = painterResource(R.drawable.img_sending)
        Image(
            painter = painter,
            contentDescription = null,
            modifier = Modifier.size(painter.intrinsicSize.toDpSize(2.0f)),
        )
    }

    /**
     * Loads the drawable as an ImageBitmap, wraps it in a BitmapPainter and stretches it across
     * the whole BoxScope parent with fillMaxSize.
     */
    private val simulatorContentLambda: @Composable BoxScope.() -> Unit = {
        Image(
            painter = BitmapPainter(ImageBitmap.imageResource(R.drawable.img_sending)),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
        )
    }

    private val simulatorBackgroundLambda: @Composable (Modifier) -> Unit = { modifier ->
        StickerImage(modifier)
    }
}
