/*
 * Shows HTML-formatted text in Compose by hosting a platform TextView through AndroidView. The
 * single-id overload wraps its id in an array and passes it to the array overload. The array
 * overload builds its text from string resources with concatStringResources, while the String
 * overload converts its string with toHtmlSpannable and also applies an alignment. Both builders
 * set the same size, color, link color and line spacing, and install LinkMovementMethod, all
 * inside the AndroidView factory when the view is created.
 */
package app.ui.component

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import app.theme.PaletteColors
import app.extension.concatStringResources
import app.extension.toHtmlSpannable
import qp.R.color as ColorResources

@Composable
fun HtmlText(
    id: Int,
    modifier: Modifier = Modifier,
    color: Color = PaletteColors.defaultTextColor,
    fontSize: TextUnit = 11.sp,
    lineHeight: TextUnit = 0.sp
) {
    // The array holds exactly one element, so both overloads share one code path.
    val ids = intArrayOf(id)
    HtmlText(ids, modifier, color, fontSize, lineHeight)
}

@Composable
fun HtmlText(
    textResIds: IntArray,
    modifier: Modifier = Modifier,
    color: Color = PaletteColors.defaultTextColor,
    fontSize: TextUnit = 11.sp,
    lineHeight: TextUnit = 0.sp
) {
    AndroidView(
        factory = { context ->
            createResTextView(textResIds, fontSize, color, lineHeight, context)
        },
        modifier = modifier,
    )
}

@Composable
fun HtmlText(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = PaletteColors.defaultTextColor,
    fontSize: TextUnit = 11.sp,
    lineHeight: TextUnit = 0.sp,
    alignment: TextAlign = TextAlign.Start
) {
    AndroidView(
        factory = { context ->
            createTextView(text, fontSize, color, lineHeight, alignment, context)
        },
        modifier = modifier,
    )
}

private fun createResTextView(
    textResIds: IntArray,
    fontSize: TextUnit,
    color: Color,
    lineHeight: TextUnit,
    context: Context,
): TextView {
    val textView = TextView(context)
    textView.apply {
        text = context.concatStringResources(textResIds)
        // TextView.textSize is read in sp, so the default 11.sp gives an 11sp font.
        textSize = fontSize.value
        setTextColor(color.toArgb())
        setLinkTextColor(context.getColor(ColorResources.linkText))
        // The TextUnit's number is converted as dp into pixels of extra spacing, with a multiplier
        // of 1. For example, 4.sp on a density-2 screen adds 8px per line, and the default 0.sp
        // leaves spacing unchanged.
        setLineSpacing(
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, lineHeight.value, resources.displayMetrics),
            1f
        )
        // LinkMovementMethod lets taps on link spans be handled; without it links are drawn but
        // not clickable.
        movementMethod = android.text.method.LinkMovementMethod.getInstance()
    }
    return textView
}

private fun createTextView(
    text: String,
    fontSize: TextUnit,
    color: Color,
    lineHeight: TextUnit,
    alignment: TextAlign,
    context: Context,
): TextView {
    val textView = TextView(context)
    textView.apply {
        setText(text.toHtmlSpannable())
        textSize = fontSize.value
        setTextColor(color.toArgb())
        setLinkTextColor(context.getColor(ColorResources.linkText))
        setLineSpacing(
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, lineHeight.value, resources.displayMetrics),
            1f
        )
        textAlignment = alignment.toTextAlignment()
        movementMethod = android.text.method.LinkMovementMethod.getInstance()
    }
    return textView
}

/**
 * Left and Right follow the text direction, while Start and End follow the view's layout
 * direction. Justify and any other value fall back to inheriting the parent's alignment.
 */
fun TextAlign.toTextAlignment(): Int = when (this) {
    TextAlign.Left -> View.TEXT_ALIGNMENT_TEXT_START
    TextAlign.Right -> View.TEXT_ALIGNMENT_TEXT_END
    TextAlign.Center -> View.TEXT_ALIGNMENT_CENTER
    TextAlign.Start -> View.TEXT_ALIGNMENT_VIEW_START
    TextAlign.End -> View.TEXT_ALIGNMENT_VIEW_END
    TextAlign.Justify -> View.TEXT_ALIGNMENT_INHERIT
    else -> View.TEXT_ALIGNMENT_INHERIT
}
