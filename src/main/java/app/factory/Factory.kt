/*
 * Builds a new DrawTool each time create is called.
 */
package app.factory

import drawtool.DrawTool

internal class Factory {

    fun create(): DrawTool = DrawTool()
}
