/*
 * A one-method contract that turns a value of type T into type R.
 */
package app.sticker.convert

interface ImageConverter<T, R> {
    fun convert(input: T): R
}
