/*
 * Returns its input unchanged, for pipelines that need no conversion.
 */
package app.sticker.convert

class IdentityConverter<T> : ImageConverter<T, T> {
    override fun convert(input: T): T {
        return input
    }
}
