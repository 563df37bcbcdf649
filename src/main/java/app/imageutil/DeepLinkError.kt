/*
 * Defines deep-link error kinds, of which DefaultError is the only case.
 */
package app.imageutil

sealed interface DeepLinkError {
    object DefaultError : DeepLinkError
}
