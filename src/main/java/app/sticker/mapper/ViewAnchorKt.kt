/*
 * Reads and writes a view's centre in translation terms. With width 100 and translationX 10,
 * anchorX is 60. width / 2 is integer division, so a width of 101 also adds 50.
 */
package app.sticker.mapper

import android.view.View

var View.anchorX: Float
    get() = translationX + width / 2
    set(value) {
        translationX = value - width / 2
    }

var View.anchorY: Float
    get() = translationY + height / 2
    set(value) {
        translationY =  value - height / 2
    }
