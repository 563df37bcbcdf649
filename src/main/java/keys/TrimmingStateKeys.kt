package keys

/**
 * Keys of the trimming flow's entries in its ViewStateStore. The views of the flow store their
 * state under their own view ids, so these keys stay clear of the id range.
 */
object TrimmingStateKeys {
    const val STATE_HISTORY = 1
}
