/*
 * Shows the lasso trimming content inside the caller's Box, with an optional tutorial over it. Two
 * saveable flags drive the tutorial: the first-tap flag shows a full-screen overlay that clears
 * itself on tap, and the second-tap flag is passed to LassoTrimmingContent together with a
 * callback that clears it. The next and back handlers are passed through unchanged.
 */
package app.sticker.screen

import android.graphics.Bitmap
import android.graphics.Matrix

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.linecorp.caldanor.ui.widget.imageEdit.LassoImageEditView

import app.theme.tutorialDescriptionTextStyle
import app.theme.tutorialMaterialBackgroundColor
import app.theme.tutorialTitleTextStyle

import resources.R

import util.scaledDpSize

@Composable
fun BoxScope.TraceTrimmingContent(
    bitmap: Bitmap?,
    baseMatrix: Matrix,
    isLoading: Boolean = false,
    showTutorial: Boolean = false,
    onNextClick: (LassoImageEditView) -> Unit = {},
    onBackClick: (LassoImageEditView) -> Unit = {},
) {
    // The two flags start opposite, so only one tutorial shows at first. rememberSaveable keeps
    // them across recreation, and later changes to showTutorial are ignored.
    val showFirstTapTutorial = rememberSaveable { createVisibleState(showTutorial) }
    val showSecondTapTutorial = rememberSaveable { createHiddenState(showTutorial) }

    // The flags start as opposites, so one is true on first composition whatever showTutorial is,
    // and this text starts non-null. For example, showTutorial=false gives first=false and
    // second=true, and the text turns null only once the second-tap callback clears that flag.
    val firstText =
        if (showFirstTapTutorial.value || showSecondTapTutorial.value) stringResource(id = R.string.firstTap_desc_1)
        else null
    val title = stringResource(id = R.string.id_sticker_simulator_nextBtn_desc_v4)

    LassoTrimmingContent(
        bitmap,
        baseMatrix,
        true,
        title,
        firstText,
        showSecondTapTutorial.value,
        true,
        isLoading,
        onNextClick,
        onBackClick,
        { showSecondTapTutorial.value = false }
    )

    // full-screen tutorial overlay, dismissed on tap
    if (showFirstTapTutorial.value) {
        // It is composed after LassoTrimmingContent, so it draws on top, and matchParentSize makes
        // it cover the enclosing Box without changing the Box's measured size.
        TraceTutorial(
            onDismissRequest = { showFirstTapTutorial.value = false },
            modifier = Modifier.matchParentSize()
        )
    }
}

/**
 * This wraps the flag as it is and its partner below wraps the negation, so the two states always
 * disagree when created.
 */
private fun createVisibleState(showTutorial: Boolean) = mutableStateOf(showTutorial)
private fun createHiddenState(showTutorial: Boolean) = mutableStateOf(!showTutorial)

/**
 * A tap anywhere on the tinted backdrop calls onDismissRequest. indication = null draws no ripple,
 * and the remembered interaction source lasts across recompositions.
 */
@Composable
private fun TraceTutorial(
    onDismissRequest: () -> Unit,
    modifier: Modifier = Modifier
) = Box(modifier = modifier
    .background(tutorialMaterialBackgroundColor)
    .clickable(
        remember { MutableInteractionSource() },
        indication = null,
        onClick = onDismissRequest
    )
) {

    Column(modifier = Modifier.align(Alignment.Center), horizontalAlignment = Alignment.CenterHorizontally) {
        val painter = painterResource(id = R.drawable.line_lasso)
        // The drawable is drawn at its intrinsic size scaled by a factor of 2.0 through
        // scaledDpSize.
        Image(
            painter = painter,
            contentDescription = null,
            modifier = Modifier.size(scaledDpSize(painter.intrinsicSize, 2.0F))
        )

        Text(
            text = stringResource(id = R.string.tutorial_trace_default_title_v1),
            modifier = Modifier
                .padding(top = 29.5.dp),
            style = tutorialTitleTextStyle
        )

        // The horizontal padding keeps the description away from the overlay edges, and the text
        // may wrap to at most 10 lines.
        Text(
            text = stringResource(id = R.string.firstTap_desc),
            modifier = Modifier
                .padding(top = 14.dp)
                .padding(horizontal = 20.dp),
            maxLines = 10,
            style = tutorialDescriptionTextStyle
        )
    }
}
