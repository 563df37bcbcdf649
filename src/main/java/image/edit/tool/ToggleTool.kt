/*
 * A tool whose edited object is always the Boolean true.
 */
package image.edit.tool

class ToggleTool : EditingTool<Boolean>(true)
