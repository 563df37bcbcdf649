/*
 * Turns touch events into brush strokes and replays saved strokes. Touch events from
 * TouchEventDispatcher go to a MotionListener chosen by brush type, and that listener draws into
 * the current-stroke and all-strokes BrushRenderers. The points of each stroke are collected until
 * Up and then reported as a BrushPath to StrokeListeners. setBrush must run before any touch is
 * acted on. replacePaths clears the all-strokes surface and redraws saved paths through the same
 * renderer selection.
 */
package brush.touch

import app.motion.ColoredBrushStroke
import brush.model.Brush
import brush.model.BrushPath
import brush.model.BrushPoint
import brush2.BrushStroke
import com.linecorp.caldanor.brush.core.model.BrushSetting
import motion.MotionListener

/**
 * Drives brush stroke rendering from touch events.
 *
 * Translates raw touch input into brush paths and stroke renderers,
 * rendering each stroke through a [BrushRenderer].
 */
class BrushStrokeController(
    private val touchEventDispatcher: TouchEventDispatcher,
    private val currentBrushRenderer: BrushRenderer,
    private val allBrushesRenderer: BrushRenderer,
    private val brushDataProvider: BrushDataProvider,
    private val brushTipFactory: BrushTipFactory,
    private val unitConverter: UnitConverter,
) {
    /**
     * Both stay null until setBrush runs, and until then every touch event is dropped by the early
     * returns in touchListener.
     */
    private var currentBrush: Brush? = null
    private var currentSetting: BrushSetting? = null
    /**
     * Replaced on each Down and kept after Up; Move and Up use it through a safe call.
     */
    private var activeRenderer: MotionListener? = null

    private val strokeListeners = mutableListOf<StrokeListener>()
    /**
     * Filled from Down to Up and cleared on the next Down. On Up it is copied with toList, so the
     * reported BrushPath does not change when the list is reused.
     */
    private val strokePoints = mutableListOf<BrushPoint>()

    /**
     * Backed by a list, so adding the same listener twice notifies it twice per stroke, and each
     * remove drops one occurrence.
     */
    fun addStrokeListener(listener: StrokeListener): Boolean =
        strokeListeners.add(listener)

    fun removeStrokeListener(listener: StrokeListener): Boolean =
        strokeListeners.remove(listener)

    private fun notifyStrokeFinished(brushPath: BrushPath) {
        strokeListeners.forEach { it.onStrokeFinished(brushPath) }
    }

    private val touchListener = TouchListener { event ->
        val brush = currentBrush ?: return@TouchListener
        val setting = currentSetting ?: return@TouchListener
        when (event.type) {
            TouchAction.Down -> {
                strokePoints.clear()
                strokePoints += BrushPoint(event.x, event.y, event.deltaTimeMs)
                val renderer = createRenderer(brush, setting, false)
                activeRenderer = renderer
                // Down goes to onStart and Up to onEnd. drawPath replays saved paths with the same
                // mapping, so a replay follows the live calls.
                renderer.onStart(event.x, event.y, event.deltaTimeMs)
            }

            TouchAction.Move -> {
                strokePoints += BrushPoint(event.x, event.y, event.deltaTimeMs)
                activeRenderer?.onUpdate(event.x, event.y, event.deltaTimeMs)
            }

            TouchAction.Up -> {
                strokePoints += BrushPoint(event.x, event.y, event.deltaTimeMs)
                activeRenderer?.onEnd(event.x, event.y, event.deltaTimeMs)
                notifyStrokeFinished(
                    BrushPath(
                        brushId = brush.id,
                        setting = setting,
                        points = strokePoints.toList()
                    )
                )
            }
        }
    }

    /**
     * BrushStroke is tested first, so a brush that both types support goes to BrushStroke.
     * ColoredBrushStroke also needs a Colored setting. Any other combination throws, and on Down
     * that exception escapes through the dispatcher.
     */
    private fun createRenderer(
        brush: Brush,
        setting: BrushSetting,
        shouldOnlyRenderAfterStrokeEnds: Boolean,
    ): MotionListener = when {
        BrushStroke.isSupported(brush) -> BrushStroke(
            allBrushesRenderer = allBrushesRenderer,
            currentBrushRenderer = currentBrushRenderer,
            brush = brush,
            setting = setting
        )

        ColoredBrushStroke.checker.isSupported(brush)
                && setting is BrushSetting.Colored -> ColoredBrushStroke(
            brushTipFactory = brushTipFactory,
            unitConverter = unitConverter,
            renderer = allBrushesRenderer,
            currentStrokeRenderer = currentBrushRenderer,
            brush = brush,
            setting = setting,
            shouldOnlyRenderAfterStrokeEnds = shouldOnlyRenderAfterStrokeEnds
        )

        else -> throw IllegalArgumentException("Unsupported brush: ${brush.id}")
    }

    /**
     * Each path gets a fresh renderer with shouldOnlyRenderAfterStrokeEnds set to true. An unknown
     * brushId throws and stops the loop, while earlier paths stay drawn.
     */
    private fun renderPaths(brushPaths: List<BrushPath>) {
        brushPaths.forEach { path ->
            val brush = brushDataProvider.findBrush(path.brushId)
                ?: throw IllegalArgumentException("Brush not found: ${path.brushId}")
            val renderer = createRenderer(
                brush = brush,
                setting = path.setting,
                shouldOnlyRenderAfterStrokeEnds = true
            )
            drawPath(renderer, path)
        }
    }

    /**
     * Replaces all rendered brush strokes with [paths].
     *
     * Clears the renderer first, then re-renders all paths.
     */
    fun replacePaths(paths: List<BrushPath>) {
        // The clear runs even for an empty list, so passing no paths just wipes the surface.
        allBrushesRenderer.clear()
        if (paths.isNotEmpty()) {
            renderPaths(paths)
        }
    }

    fun setBrush(brush: Brush, setting: BrushSetting) {
        currentBrush = brush
        currentSetting = setting
    }

    /**
     * The dispatcher keeps listeners in a set and this is always the same instance, so a second
     * attach adds nothing.
     */
    fun attachTouchListener() {
        touchEventDispatcher.addTouchListener(touchListener)
    }

    fun detachTouchListener() {
        touchEventDispatcher.removeTouchListener(touchListener)
    }
}
