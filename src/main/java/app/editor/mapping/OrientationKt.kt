/*
 * Maps the overlay Orientation to a resource label id and to its analytics counterpart.
 */
package app.editor.mapping

import analytics2.Orientation as OrientationAnalytics
import app.editor3.AppResources
import app.overlay.Orientation

/**
 * Only HORIZONTAL gets the horizontal label; every other value falls to the vertical one.
 */
internal fun Orientation.getOrientationLabel(): Int =
  if (this == Orientation.HORIZONTAL) AppResources.horizontalLabel
  else AppResources.verticalLabel

/** Maps the orientation to its analytics counterpart. */
internal fun Orientation.toLayoutOrientation(): OrientationAnalytics =
  when (this) {
    Orientation.HORIZONTAL -> OrientationAnalytics.HORIZONTAL
    Orientation.VERTICAL -> OrientationAnalytics.VERTICAL
  }
