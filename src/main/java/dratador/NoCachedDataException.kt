package dratador

/**
 * Failure value when getObdeNexPackages has no cached list to serve.
 */
internal class NoCachedDataException(message: String) : Exception(message)
