/*
 * Holds the title and description text shown inside an AnimatedVisibility block of the tutorial
 * animation, as a reusable composable lambda.
 */
package ui.tutorial

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import editor.ui.ColorStrings

object TutorialAnimationComposables {
    /**
     * A value rather than a function, so callers can pass it straight as AnimatedVisibility's
     * content; it uses nothing from the scope.
     */
    val animatedVisibilityContent: @Composable AnimatedVisibilityScope.() -> Unit = {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Both texts share the 240 dp width and centred alignment, so they wrap to the same
            // column under the Column's centring.
            Text(
                text = stringResource(ColorStrings.tutorialAnimationTitle),
                modifier = Modifier
                    .width(240.dp),
                style = TextStyle(
                    color = Color.White,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                )
            )
            // Smaller, lighter and set 8 dp below the title, so it reads as secondary to it.
            Text(
                text = stringResource(ColorStrings.tutorialAnimationDescription),
                modifier = Modifier
                    .padding(top = 8.dp)
                    .width(240.dp),
                style = TextStyle(
                    color = Color.LightGray,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Normal,
                    textAlign = TextAlign.Center,
                )
            )
        }
    }
}
