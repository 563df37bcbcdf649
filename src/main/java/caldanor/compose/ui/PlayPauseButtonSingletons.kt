/*
 * Holds two BoxScope image lambdas, a play icon and a pause icon, as object fields so callers
 * reuse the same instances; both images are drawn at buttonSize.
 */
package caldanor.compose.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import caldanor.icons.R

object PlayPauseButtonSingletons {
    /**
     * A null contentDescription means the image gives accessibility services no label of its own.
     */
    val firstButtonLambda: @Composable BoxScope.() -> Unit = {
        Image(
            painter = painterResource(R.drawable.ic_play),
            contentDescription = null,
            modifier = Modifier.size(buttonSize),
        )
    }

    val secondButtonLambda: @Composable BoxScope.() -> Unit = {
        Image(
            painter = painterResource(R.drawable.ic_pause),
            contentDescription = null,
            modifier = Modifier.size(buttonSize),
        )
    }
}
