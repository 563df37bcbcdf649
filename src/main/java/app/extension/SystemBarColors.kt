package app.extension

import android.graphics.Color
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

/**
 * Makes the status bar of the window the composition sits in transparent, after each composition.
 */
@Suppress("DEPRECATION")
@Composable
fun setStatusBarColor() {
    val view = LocalView.current
    if (view.isInEditMode) return
    SideEffect {
        val window = view.context.findActivity()?.window ?: return@SideEffect
        window.statusBarColor = Color.TRANSPARENT
    }
}

/**
 * Gives the navigation bar a white background with dark icons for a light theme, and a black one
 * with light icons otherwise.
 */
@Suppress("DEPRECATION")
@Composable
fun setNavigationBarColor(isLightTheme: Boolean) {
    val view = LocalView.current
    if (view.isInEditMode) return
    SideEffect {
        val window = view.context.findActivity()?.window ?: return@SideEffect
        window.navigationBarColor = if (isLightTheme) Color.WHITE else Color.BLACK
        WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightNavigationBars = isLightTheme
    }
}
