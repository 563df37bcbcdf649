/*
 * Uses a StrokeTracker as its edited object and keeps the base touch handling.
 */
package image.edit.tool

import selrolin.StrokeTracker

class EraserPathTool(eraserPath: StrokeTracker): EditingTool<StrokeTracker>(eraserPath)
