package app.textfit

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.doOnNextLayout
import kotlin.math.max
import util.dpToPx
import util.spToPx
import util.splitCharacters

/**
 * A [TextView] that automatically resizes its text to fit within the space available to it.
 *
 * ## Behavior overview
 *
 * The view supports several font-resize policies (see [FontResizeMode]) and a user-selected
 * text orientation (see [TextOrientation]):
 * - Horizontal: normal [TextView] measurement and drawing
 * - Vertical: text is split into columns of single characters
 *
 * ## Width/height resolution
 *
 * The available width and height are derived from the layout params of this view and its
 * parents (see [availableWidth] and [availableHeight]), minus [reservedSpaceAroundPx] on
 * each side.
 *
 * @param context The context for the view.
 * @param attrs The attribute set from XML (optional).
 * @param defStyleAttr The default style attribute (optional).
 */
class AutoFitTextView(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0,
) : TextView(context, attrs, defStyleAttr) {

  /**
   * Returns true if [text] fits into the available area in its current orientation.
   *
   * This method mirrors [buildLayout] / drawing rules so that truncation decisions
   * are consistent with what the view will actually render.
   *
   * @param w available width for the text layout in pixels
   * @param h available height for the text layout in pixels
   * @return true when the text fits without exceeding bounds
   */
  private fun fitsText(text: String, w: Int, h: Int, paint: TextPaint): Boolean {
    // Empty text always fits. Non-empty text never fits a zero or negative area.
    if (text.isEmpty()) return true
    if (w <= 0 || h <= 0) return false
    return when (textOrientation) {
      TextOrientation.HORIZONTAL ->
        fitsStaticLayout(text, w, h, paint)
      else -> fitsColumns(text, w, h, paint)
    }
  }

  private fun fitsColumns(
    text: String,
    w: Int,
    h: Int,
    paint: android.graphics.Paint,
  ): Boolean {
    val fm = paint.fontMetrics
    val lh = lineHeight(paint)
    val letterH = fm.descent - fm.ascent
    val lines = splitLines(text)
    val isSingleLine = text
      .split("\n").size == 1
    // Matches the top plus bottom padding of buildLayout (textSize * 0.25 each side). For example,
    // textSize 40 gives 10 px per side and 20 px in total.
    val pad2 = paint.textSize * 0.25f * 2f
    if (isSingleLine) {
      // A single line is one column: it must fit the height, and one glyph must fit the width.
      val cols = lines.getOrNull(0)
      val lineW = cols?.size ?: 0
      // max(1, ...) always allows one row in the count check. The next check still rejects a
      // column taller than h.
      return lineW <= max(1, ((h - pad2) / lh).toInt()) &&
        letterH <= w && (lineW * lh + pad2) <= h
    } else {
      val maxWordOrStackLen = lines.maxOfOrNull { it.size } ?: 0
      // Each line must fit in a single column without wrapping, and every line takes one column of
      // letterH width.
      return maxWordOrStackLen <= max(1, ((h - pad2) / lh).toInt()) &&
        (lines.size * letterH <= w) && (maxWordOrStackLen * lh + pad2) <= h
    }
  }

  private fun fitsStaticLayout(
    text: String,
    w: Int,
    h: Int,
    paint: TextPaint,
  ): Boolean {
    // Only '\n' triggers forced breaks; also ensure we don't auto-wrap into more lines
    val forcedBreaks = text.count { it == '\n' }
    val layout = StaticLayout.Builder
      .obtain(text, 0, text.length, paint, w)
      .setAlignment(Layout.Alignment.ALIGN_NORMAL)
      .setLineSpacing(lineSpacingExtra, lineSpacingMultiplier)
      .setIncludePad(includeFontPadding)
      .setUseLineSpacingFromFallbacks(true)
      .build()
    // More lines than forced breaks means StaticLayout soft-wrapped the text, which counts as not
    // fitting even if the height would allow it.
    if (layout.lineCount > forcedBreaks + 1) return false
    return layout.height <= h
  }

  /**
   * Applies [typeface] to this view and remembers the path it was loaded from.
   *
   * @param typeface The typeface to apply
   * @param fontPath The original path used to load the typeface.
   */
  fun setTypefaceWithPath(typeface: Typeface?, fontPath: String?) {
    // Stored before setTypeface, whose override may trigger a resize.
    this.fontPath = fontPath
    setTypeface(typeface)
  }

  /**
   * columns are in reading order. totalWidth is the column count times the letter height.
   * columnHeight is the tallest column's row count times the row pitch.
   */
  private data class VerticalLayoutResult(
    val columns: List<List<String>>,
    val totalWidth: Float,
    val columnHeight: Float,
    val topPadding: Float = 0f,
    val bottomPadding: Float = 0f,
  )

  /**
   * Preferred minimum font size for automatic sizing, in scalable pixels (SP).
   *
   * This is the lower bound the view is allowed to shrink text to in order to fit
   * the available space.
   */
  var minFontSizeSp: Float = 18f

  /**
   * Preferred maximum font size for automatic sizing, in scalable pixels (SP).
   *
   * This sets the upper bound for sizing so the view can grow the text until it
   * approaches the available space without exceeding the available width and height;
   * values are converted to pixels at runtime.
   */
  var maxFontSizeSp: Float = 110f

  /**
   * Defines whether and how the font should be resized.
   *
   * [FontResizeMode.ALWAYS_RESIZE] searches for the largest size up to [maxFontSizeSp] that fits.
   *
   * [FontResizeMode.USE_CURRENT_FONT_IF_POSSIBLE] keeps the current size if it fits and otherwise
   * searches for a smaller size that fits.
   *
   * [FontResizeMode.DISABLE_RESIZE] keeps the current size; only truncation may be performed.
   */
  var fontResizeMode: FontResizeMode = FontResizeMode.ALWAYS_RESIZE
    set(value) {
      if (field != value) {
        field = value
        // Re-evaluate size immediately
        applyAutoSize()
      }
    }

  /**
   * Sets the text orientation.
   *
   * [onOrientationChanged] is called with the old and new orientation and the sizes
   * before and after the change.
   */
  var textOrientation: TextOrientation = TextOrientation.HORIZONTAL
    set(value) {
      val old = field
      if (old != value) {
        field = value

        // Captured before applyAutoSize, which requests a new layout, so these still hold the
        // sizes from before the change.
        val oldWidth = width
        val oldHeight = height

        applyAutoSize()
        // Sizes are current only when a layout has completed and none is pending. Otherwise the
        // callback waits for the next layout pass.
        if (isLaidOut && !isLayoutRequested) {
          val newWidth = width
          val newHeight = height
          onOrientationChanged?.invoke(
            old,
            value,
            oldWidth,
            oldHeight,
            newWidth,
            newHeight,
          )
        } else {
          addOnLayoutChangeListener(
            object : OnLayoutChangeListener {
              override fun onLayoutChange(
                v: View?,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int,
              ) {
                // One-shot listener: it removes itself so later layouts don't report the
                // orientation change again.
                v?.removeOnLayoutChangeListener(this)
                val newWidth = width
                val newHeight = height
                onOrientationChanged?.invoke(
                  old,
                  value,
                  oldWidth,
                  oldHeight,
                  newWidth,
                  newHeight,
                )
              }
            },
          )
        }
      }
    }

  /**
   * The arguments are the old orientation, the new orientation, then old width and height, then
   * new width and height.
   */
  var onOrientationChanged: ((TextOrientation, TextOrientation, Int, Int, Int, Int) -> Unit)? = null

  /**
   * Additional reserved space around the text, expressed in pixels.
   *
   * Twice this value is subtracted from both width and height when calculating available space.
   */
  var reservedSpaceAroundPx: Int = 48
    set(value) {
      if (field != value) {
        field = value
        applyAutoSize()
      }
    }

  /**
   * Factor applied to the row spacing in vertical orientations.
   *
   * Each row takes the base line height times (1.0 + this value). Negative values condense rows.
   */
  var verticalLetterSpacingMultiplier: Float = 0f
    set(value) {
      if (field == value) return
      field = value
      if (textOrientation != TextOrientation.HORIZONTAL) {
        applyAutoSize()
      }
    }

  /**
   * Whether to truncate text with ellipsis when it doesn't fit even at minimum size.
   *
   * When enabled and text cannot fit within bounds, the longest fitting start of the text
   * is shown followed by "...".
   */
  var shouldTruncateText: Boolean = false

  /**
   * Stroke color used to draw the glyph outline.
   * Set to [Color.TRANSPARENT] to disable stroke drawing quickly.
   */
  var borderColor: Int = Color.WHITE
    set(value) {
      borderPaint.color = value
      field = value
      invalidate()
    }

  /**
   * Stroke width in pixels.
   */
  var borderWidthPx: Float = 0f.dpToPx(context)
    set(value) {
      borderPaint.strokeWidth = value
      field = value
      invalidate()
    }

  /**
   * Reusable [TextPaint] instance for border drawing.
   */
  private val borderPaint = TextPaint().apply {
    style = Paint.Style.STROKE
    strokeJoin = Paint.Join.ROUND
    // Reads borderWidthPx and borderColor through their initialized fields, so this paint must
    // stay declared below both properties.
    strokeWidth = borderWidthPx
    color = borderColor
    // Ensure no leftover shader makes the stroke appear invisible
    shader = null
  }

  /**
   * Resizes the text to fit the available space according to [fontResizeMode].
   *
   * @return true when a fitting size was found
   */
  private fun resizeToFit(): Boolean {
    val w = availableWidth(this)
    val h = availableHeight(this)
    if (w <= 0 || h <= 0) return false

    // Measuring on a copy leaves the view's own paint size untouched until the final size is
    // chosen.
    val cur = TextPaint(paint)
    val minSizePx = minFontSizeSp.spToPx(context).toInt()
    var maxSizePx = maxFontSizeSp.spToPx(context).toInt()
    var foundFit = true

    val currentSize = textSize.toInt()
    when (fontResizeMode) {
      FontResizeMode.DISABLE_RESIZE -> maxSizePx = currentSize
      // The current size is clamped into the min..max range. For example, at density 2 the 18 sp
      // minimum is 36 px.
      FontResizeMode.USE_CURRENT_FONT_IF_POSSIBLE -> maxSizePx = currentSize.coerceIn(minSizePx, maxSizePx)
      FontResizeMode.ALWAYS_RESIZE -> Unit // no special handling
    }

    // Measures the full text at a candidate size on a copy of the paint
    val fits: (Int) -> Boolean = { sizePx ->
      cur.textSize = sizePx.toFloat()
      fitsText(fullText.toString(), w, h, cur)
    }

    when (fontResizeMode) {
      FontResizeMode.USE_CURRENT_FONT_IF_POSSIBLE -> {
        // The clamped current size was already tested, so the search covers min..current-1. For
        // example, a current size of 60 px with a 36 px minimum searches 36..59.
        if (!fits(maxSizePx)) {
          maxSizePx -= 1
          maxSizePx = binarySearchFontSize(minSizePx, maxSizePx, fits)
          foundFit = fits(maxSizePx)
        }
      }
      FontResizeMode.ALWAYS_RESIZE -> {
        if (!fits(maxSizePx)) {
          // The search returns the minimum when no size fits, so fits is called again to report
          // whether that minimum really fits.
          maxSizePx = binarySearchFontSize(minSizePx, maxSizePx, fits)
          foundFit = fits(maxSizePx)
        }
      }
      FontResizeMode.DISABLE_RESIZE -> Unit // skip binary search
    }

    // The final size never drops below the minimum, even when nothing fits. Truncation then covers
    // the overflow.
    val finalSize = max(maxSizePx, minSizePx)
    setTextSize(TypedValue.COMPLEX_UNIT_PX, finalSize.toFloat())

    // Cache the vertical layout for drawing
    if (textOrientation != TextOrientation.HORIZONTAL) {
      cachedLayout = buildLayout(
        fullText.toString(),
        paint,
        w,
        h,
      )
    }
    return foundFit
  }

  private fun applyAutoSize() {
    // Detached views skip this step. onAttachedToWindow runs it again once attached.
    if (!resizeEnabled || !isAttachedToWindow) return
    // Reset to original text so truncation measures the full string
    super.setText(fullText, bufferType)

    var didFit = false
    when (fontResizeMode) {
      FontResizeMode.DISABLE_RESIZE -> {
        // In this mode only VERTICAL_RTL gets a layout built here. Other vertical orientations get
        // theirs from onMeasure or drawColumns.
        if (textOrientation == TextOrientation.VERTICAL_RTL) {
          val w = availableWidth(this)
          val h = availableHeight(this)
          cachedLayout = buildLayout(
            fullText.toString(),
            paint,
            w,
            h,
          )
        }
        if (shouldTruncateText) {
          truncateText()
        }
      }
      else -> {
        didFit = resizeToFit()

        if (shouldTruncateText && !didFit) {
          truncateText()
        }
      }
    }

    requestLayout()
    invalidate()
  }

  private fun copyPaintStyle(source: TextPaint, another: TextPaint) {
    another.style = source.style
    another.strokeWidth = source.strokeWidth
    another.strokeJoin = source.strokeJoin
    another.color = source.color
    another.shader = source.shader
  }

  private fun binarySearchFontSize(
    minValue: Int,
    maxValue: Int,
    checkValue: (value: Int) -> Boolean,
  ): Int {
    var lo = minValue
    var hi = maxValue
    // If no candidate fits, the minimum is returned anyway. Callers must re-check it.
    var bestSize = minValue

    // Binary search for optimal font size
    while (lo <= hi) {
      // ushr 1 halves the sum as unsigned, so lo + hi cannot turn negative on overflow.
      val mid = (lo + hi) ushr 1
      val fits = checkValue(mid)
      if (fits) {
        bestSize = mid
        lo = mid + 1
      } else {
        hi = mid - 1
      }
    }
    return bestSize
  }

  /**
   * Replaces the shown text with the longest start of [fullText] that fits together with "...".
   */
  private fun truncateText() {
    val w = availableWidth(this)
    val h = availableHeight(this)
    val textPaint = paint
    var lo = 0
    // hi is inclusive, so mid can reach the full length and test the whole text with "..."
    // appended.
    var hi = fullText.length
    var bestLength = 0

    // Binary search for the longest prefix that still fits with the ellipsis
    while (lo <= hi) {
      val mid = (lo + hi) ushr 1
      val candidate = fullText.subSequence(0, mid).toString() + "..."
      if (fitsText(candidate, w, h, textPaint)) {
        bestLength = mid
        lo = mid + 1
      } else {
        hi = mid - 1
      }
    }

    // When nothing fits, bestLength stays 0 and only "..." is shown. Empty text is left unchanged.
    if (bestLength < fullText.length) {
      val truncated = fullText.subSequence(0, bestLength).toString() + "..."
      super.setText(truncated, bufferType)
      if (textOrientation != TextOrientation.HORIZONTAL) {
        cachedLayout = buildLayout(
          truncated,
          paint,
          w,
          h,
        )
      }
    }
  }

  /** @suppress */
  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    applyAutoSize()
    // Before the first layout pass the parent sizes may still be zero, so sizing runs again once
    // this view has been laid out.
    if (!isLaidOut) doOnNextLayout { applyAutoSize() }
  }

  /** @suppress */
  override fun getText(): CharSequence = fullText

  /** @suppress */
  override fun setText(text: CharSequence?, type: BufferType?) {
    // fullText must be stored before super.setText, because the resize path reads fullText rather
    // than the displayed text.
    fullText = text ?: ""
    bufferType = type ?: BufferType.NORMAL
    super.setText(text, type)
    if (resizeEnabled && isAttachedToWindow) {
      clearCache()
      // Empty or null text clears the caches but skips resizing.
      if (text != null && text.isNotEmpty()) {
        applyAutoSize()
      }
    }
  }

  override fun setTextColor(color: Int) {
    super.setTextColor(color)
    if (textOrientation != TextOrientation.HORIZONTAL) invalidate()
  }

  /** @suppress */
  override fun setTypeface(tf: Typeface?) {
    super.setTypeface(tf)
    if (resizeEnabled && isAttachedToWindow) {
      clearCache()
      applyAutoSize()
    }
  }

  /** @suppress */
  override fun setTypeface(tf: Typeface?, style: Int) {
    super.setTypeface(tf, style)
    if (resizeEnabled && isAttachedToWindow) {
      clearCache()
      applyAutoSize()
    }
  }

  /**
   * Sets the text size for a given unit and value.
   *
   * Values are converted to pixels according to [unit].
   */
  override fun setTextSize(unit: Int, size: Float) {
    val px = when (unit) {
      TypedValue.COMPLEX_UNIT_SP -> size.spToPx(context)
      else -> TypedValue.applyDimension(unit, size, resources.displayMetrics)
    }
    super.setTextSize(TypedValue.COMPLEX_UNIT_PX, px)
  }

  override fun setTextSize(size: Float) {
    // Treat as SP to match common XML-driven sizes that use sp
    setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    if (!resizeEnabled || textOrientation == TextOrientation.HORIZONTAL) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec)
      return
    }

    val widthMode = MeasureSpec.getMode(widthMeasureSpec)
    val widthSize = MeasureSpec.getSize(widthMeasureSpec)
    val heightMode = MeasureSpec.getMode(heightMeasureSpec)
    val heightSize = MeasureSpec.getSize(heightMeasureSpec)

    // Determine available layout size considering constraints and padding
    val availableWidth = if (widthMode == MeasureSpec.UNSPECIFIED) {
      // UNSPECIFIED gives an unbounded area, so buildLayout never splits a line or drops columns
      // on that axis.
      Int.MAX_VALUE
    } else {
      (widthSize - paddingLeft - paddingRight)
    }
    val availableHeight = if (heightMode == MeasureSpec.UNSPECIFIED) {
      Int.MAX_VALUE
    } else {
      (heightSize - paddingTop - paddingBottom)
    }

    // Build vertical layout using current paint and text
    val layout = buildLayout(
      super.getText().toString(),
      paint,
      availableWidth,
      availableHeight,
    )
    cachedLayout = layout

    // Desired size based on layout
    val desiredWidth =
      (
        layout.totalWidth + paddingLeft + paddingRight
        ).toInt()
    val desiredHeight =
      (
        layout.columnHeight + layout.topPadding + layout.bottomPadding
        ).toInt() + paddingTop + paddingBottom

    // Reconcile with parent constraints
    val measuredWidth = when (widthMode) {
      MeasureSpec.EXACTLY -> widthSize
      MeasureSpec.AT_MOST -> minOf(desiredWidth, widthSize)
      else -> desiredWidth
    }
    val measuredHeight = when (heightMode) {
      MeasureSpec.EXACTLY -> heightSize
      MeasureSpec.AT_MOST -> minOf(desiredHeight, heightSize)
      else -> desiredHeight
    }

    setMeasuredDimension(measuredWidth, measuredHeight)
  }

  override fun onDraw(canvas: Canvas) {
    if (resizeEnabled && textOrientation != TextOrientation.HORIZONTAL) {
      drawColumns(canvas)
      return
    }
    // Draw stroke first so the fill draws on top.
    drawStrokedText(canvas)
    super.onDraw(canvas)
  }

  /**
   * Draws the stroked text to the provided [canvas].
   * Saves and restores the current paint's style to avoid
   * leaking changes to the fill paint used by some draw paths.
   */
  private fun drawStrokedText(canvas: Canvas) {
    val layout = getLayout() ?: return
    // The top byte is alpha. A fully transparent border colour, such as Color.TRANSPARENT, skips
    // the stroke pass.
    if (borderWidthPx <= 0f || (borderColor ushr 24) == 0 || length() == 0) return

    val textPaint = getPaint()
    // Keep a copy of the original paint to restore after drawing
    copyPaintStyle(textPaint, savedPaint)

    // Apply the border paint properties to the main text paint
    copyPaintStyle(borderPaint, textPaint)

    val offsetX = compoundPaddingLeft.toFloat()
    // Uses the same origin as TextView's own text drawing, so the stroke lands exactly under the
    // fill drawn by super.onDraw.
    val offsetY = (extendedPaddingTop + verticalOffset()).toFloat()
    val save = canvas.save()
    canvas.translate(offsetX, offsetY)
    try {
      layout.draw(canvas)
    } finally {
      canvas.restoreToCount(save)
    }

    // Must run before super.onDraw, which fills with this same paint.
    copyPaintStyle(savedPaint, textPaint)
  }

  /** Cache for split texts to avoid re-splitting identical content. */
  private val layoutCache: MutableMap<String, List<List<String>>> = LinkedHashMap()

  /** Cached vertical layout used for drawing. */
  private var cachedLayout: VerticalLayoutResult? = null

  private var fullText: CharSequence = super.getText() ?: ""
  private var bufferType: BufferType = BufferType.NORMAL
  /**
   * Kotlin initializers run only after TextView's constructor returns, so any setText or
   * setTypeface calls made by that constructor still see false here and skip resizing.
   */
  private var resizeEnabled: Boolean = true
  var fontPath: String? = null
    private set

  private fun drawColumns(canvas: Canvas) {
    val w = canvas.width - paddingLeft - paddingRight
    val h = canvas.height - paddingTop - paddingBottom
    val layout = cachedLayout ?: buildLayout(
      fullText.toString(),
      paint,
      w,
      h,
    )

    // Optional border pass using outline paint similar to horizontal mode
    if (borderWidthPx > 0f && (borderColor ushr 24) != 0 && length() > 0) {
      val textPaint = getPaint()
      copyPaintStyle(textPaint, savedPaint)
      copyPaintStyle(borderPaint, textPaint)
      drawLayout(canvas, layout, w, h)
      copyPaintStyle(savedPaint, textPaint)
    }

    // Normal fill pass
    getPaint().color = currentTextColor
    drawLayout(canvas, layout, w, h)
  }

  private val savedPaint: TextPaint = TextPaint()

  private fun lineHeight(paint: android.graphics.Paint): Float {
    // When vertical text is supported, the row pitch is the text size. Otherwise it is the
    // ascent-to-descent glyph height.
    val baseHeight = if (!ViewUtils.isFallbackFontNeeded(this)) {
      paint.textSize
    } else {
      val fm = paint.fontMetrics
      fm.descent - fm.ascent
    }
    // For example, textSize 40 with a multiplier of -0.25 gives a 30 px row.
    return baseHeight * (1f + verticalLetterSpacingMultiplier)
  }

  private fun availableHeight(view: View): Int {
    val reserve = reservedSpaceAroundPx * 2

    // Fast path: if this view itself has a fixed height, use it directly
    val selfLp = view.layoutParams
    // Only positive sizes count, which excludes MATCH_PARENT (-1), WRAP_CONTENT (-2) and 0.
    if (selfLp != null && selfLp.height > 0) {
      return (selfLp.height - view.paddingTop - view.paddingBottom - reserve).coerceAtLeast(0)
    }

    // Walk up only to the first parent that provides a deterministic height.
    var extraTop = view.paddingTop
    var extraBottom = view.paddingBottom
    var current: View = view
    while (current.parent is ViewGroup) {
      current = current.parent as ViewGroup
      extraTop += current.paddingTop
      extraBottom += current.paddingBottom

      val lp = current.layoutParams
      if (lp != null && lp.height > 0) {
        return (lp.height - extraTop - extraBottom - reserve).coerceAtLeast(0)
      }

      // A MATCH_PARENT parent uses its current height; otherwise continue searching further up.
      if (lp != null && lp.height == ViewGroup.LayoutParams.MATCH_PARENT) {
        // Before the parent's first layout its height is 0, so the result is 0 and resizing
        // reports no fit.
        return (current.height - extraTop - extraBottom - reserve).coerceAtLeast(0)
      }
    }

    // Window fallback when no deterministic parent is found
    val windowH = view.resources.displayMetrics.heightPixels
    return (windowH - extraTop - extraBottom - reserve).coerceAtLeast(0)
  }

  private fun availableWidth(view: View): Int {
    val reserve = reservedSpaceAroundPx * 2

    // Fast path: if this view defines an exact width, use it
    val selfLp = view.layoutParams
    if (selfLp != null && selfLp.width > 0) {
      return (selfLp.width - view.paddingLeft - view.paddingRight - reserve).coerceAtLeast(0)
    }

    // Walk up to the first parent that resolves a deterministic width.
    var extraStart = view.paddingLeft
    var extraEnd = view.paddingRight
    var current: View = view
    while (current.parent is ViewGroup) {
      current = current.parent as ViewGroup
      extraStart += current.paddingLeft
      extraEnd += current.paddingRight

      val lp = current.layoutParams
      if (lp != null && lp.width > 0) {
        return (lp.width - extraStart - extraEnd - reserve).coerceAtLeast(0)
      }
      if (lp != null && lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
        return (current.width - extraStart - extraEnd - reserve).coerceAtLeast(0)
      }
      // Otherwise continue looking upward until we find a parent with a fixed or matching width.
    }

    // Window fallback
    val windowW = view.resources.displayMetrics.widthPixels
    return (windowW - extraStart - extraEnd - reserve).coerceAtLeast(0)
  }

  /**
   * Splits [text] into lines and each line into characters, using an internal cache to avoid
   * recomputation.
   *
   * @param text The full text to split.
   * @return List of lines represented as character lists.
   */
  private fun splitLines(text: String): List<List<String>> = layoutCache.getOrPut(text) {
    // Entries are keyed by the whole string and only removed by clearCache. Truncation in vertical
    // mode adds one entry per tested prefix.
    text.split("\n").map { splitCharacters(it) }
  }

  private fun buildLayout(
    text: String,
    paint: Paint,
    availableWidth: Int,
    availableHeight: Int,
  ): VerticalLayoutResult {
    val fm = paint.fontMetrics

    val lineHeight = lineHeight(paint)
    val letterHeight = fm.descent - fm.ascent
    // A zero-size font gives an empty layout and avoids dividing by zero below.
    if (lineHeight == 0f || letterHeight == 0f) {
      return VerticalLayoutResult(emptyList(), 0f, 0f, 0f, 0f)
    }

    val padding = paint.textSize * 0.25f

    // Rows that fit into one column between the top and bottom padding
    val height = (availableHeight - 2 * padding)
    // For example, availableHeight 500 with textSize 40 leaves 480 px. At a 40 px row pitch that
    // is 12 rows.
    val maxLines = max(1, (height / lineHeight).toInt())

    // Max columns that fit the available width
    val maxCols = max(1, (availableWidth / letterHeight).toInt())

    val columns = mutableListOf<List<String>>()
    var totalCols = 0
    val lines = splitLines(text)
    for (line in lines) {
      // Lines beyond the column limit are dropped from the layout.
      if (totalCols >= maxCols) break
      // An empty line still uses one column.
      if (line.isEmpty()) {
        columns += emptyList<String>()
        totalCols++
        continue
      }
      // An over-long line wraps into chunks of maxLines characters. For example, 30 characters
      // with 12 rows give columns of 12, 12 and 6.
      if (line.size > maxLines) {
        var idx = 0
        while (idx < line.size && totalCols < maxCols) {
          val next = (idx + maxLines).coerceAtMost(line.size)
          columns += line.subList(idx, next)
          totalCols++
          idx = next
        }
      } else {
        columns += line
        totalCols++
      }
    }

    val totalWidth = columns.size * letterHeight
    val maxColHeight = columns.maxOfOrNull { it.size } ?: 0
    val columnHeight = maxColHeight * lineHeight

    return VerticalLayoutResult(
      columns,
      totalWidth,
      columnHeight,
      topPadding = padding,
      bottomPadding = padding,
    )
  }

  private fun verticalOffset(): Int {
    val verticalGravity = gravity and Gravity.VERTICAL_GRAVITY_MASK
    if (verticalGravity == Gravity.TOP) return 0
    val layout = layout ?: return 0
    val textHeight = layout.height
    val available = height - extendedPaddingTop - extendedPaddingBottom
    return when (verticalGravity) {
      // The offset goes negative when the text is taller than the space available.
      Gravity.CENTER_VERTICAL -> (available - textHeight) / 2
      Gravity.BOTTOM -> (available - textHeight)
      else -> 0
    }
  }

  /**
   * Clears cache.
   */
  private fun clearCache() {
    layoutCache.clear()
    cachedLayout = null
  }

  private fun drawLayout(canvas: Canvas, layout: VerticalLayoutResult, w: Int, h: Int) {
    val vGrav = gravity and Gravity.VERTICAL_GRAVITY_MASK
    val hGrav = gravity and Gravity.HORIZONTAL_GRAVITY_MASK

    val p = getPaint()

    // Compute exact metrics consistently across the entire layout
    val fm = p.fontMetrics
    val lineHeight = lineHeight(p)
    val letterHeight = fm.descent - fm.ascent

    // Horizontal start for first column, aligned with Gravity
    var x = when (hGrav) {
      Gravity.LEFT -> paddingLeft.toFloat()
      Gravity.RIGHT -> paddingLeft + w - layout.totalWidth
      else -> paddingLeft + (w - layout.totalWidth) / 2f
    }
    // Columns are drawn from the last one on the left to the first one on the right
    for (col in layout.columns.asReversed()) {
      // Each column is aligned on its own height, so shorter columns are positioned independently
      // of taller ones.
      val columnTotalHeight = col.count() * lineHeight + layout.topPadding + layout.bottomPadding
      val startRow: Float = when (vGrav) {
        Gravity.TOP -> paddingTop.toFloat()
        Gravity.BOTTOM -> paddingTop + h - columnTotalHeight
        else -> paddingTop + (h - columnTotalHeight) / 2f
      }
      var yy = startRow + layout.topPadding
      // Centers the glyph box within the row when the row pitch differs from the glyph height.
      val centerOffset = (lineHeight - letterHeight) / 2f
      for (letter in col) {
        // Centers each glyph horizontally within a column that is letterHeight wide.
        val tx = x + (letterHeight - p.measureText(letter)) / 2f
        // ascent is negative, so subtracting it moves from the top of the glyph box down to the
        // baseline.
        val ty = yy + centerOffset - fm.ascent
        canvas.drawText(letter, tx, ty, p)
        yy += lineHeight
      }
      x += letterHeight
    }
  }
}
