/*
 * Hands every caller one shared Matrix instance, which callers must leave unmodified.
 */
package selrolin

import android.graphics.Matrix

private val IDENTITY = Matrix()

val identityMatrix: Matrix
    get() = IDENTITY
