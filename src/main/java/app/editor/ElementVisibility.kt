/*
 * Three element visibility cases, and only BaseElement carries a bounding-box flag.
 */
package app.editor

sealed interface ElementVisibility {
    object ShownBox : ElementVisibility

    object HiddenBox : ElementVisibility

    data class BaseElement(val showBoundingBox: Boolean) : ElementVisibility
}
