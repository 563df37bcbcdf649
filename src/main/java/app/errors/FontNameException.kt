/*
 * Warning-level problem that holds the font name it concerns.
 */
package app.errors

class FontNameException(private val fontName: String) : ProblemException(), Warning
