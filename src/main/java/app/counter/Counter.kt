/*
 * A contract for anything that can report a whole-number count.
 */
package app.counter

interface Counter {
    fun count(): Int
}
