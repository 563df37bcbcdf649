/*
 * Warning-level problem with a fixed message about accessible images.
 */
package app.errors

class ImagesAccessibleException : ProblemException(), Warning {
    override val message: String
        get() = "Some images are accessible"
}
