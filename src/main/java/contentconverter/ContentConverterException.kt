/*
 * An Exception subclass that carries only a message and no cause.
 */
package contentconverter

class ContentConverterException(
    message: String
) : Exception(message)
