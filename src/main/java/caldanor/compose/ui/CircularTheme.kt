package caldanor.compose.ui

import androidx.compose.ui.graphics.Color

/**
 * Colours of the round recorder buttons (PlayPauseButton.kt): white marks on the translucent
 * circle of BorderCircleButton.
 */
object CircularTheme {
    object Colors {
        object RecordButton {
            val playColor = Color.White
            val pauseColor = Color.White
        }
    }
}
