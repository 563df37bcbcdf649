package app.extension

import android.app.Activity
import android.content.ContextWrapper
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

/**
 * Lets the screen draw behind the system bars ([enableEdgeToEdge]) or keeps it inside them, for as
 * long as the calling destination is shown.
 */
@Composable
fun enableEdgeToEdgeEffect(enableEdgeToEdge: Boolean) {
    val view = LocalView.current
    LaunchedEffect(enableEdgeToEdge) {
        var context = view.context
        while (context !is Activity && context is ContextWrapper) context = context.baseContext
        val window = (context as? Activity)?.window ?: return@LaunchedEffect
        WindowCompat.setDecorFitsSystemWindows(window, !enableEdgeToEdge)
    }
}
