/*
 * Checks parity via the lowest bit, which also works for negatives, e.g. -4.
 */
package app.extension

val Int.isEven: Boolean
    get() = (this and 1) == 0
