package analytics2

/**
 * Holds only the target string it was built with.
 */
class TargetParam2(override val target: String) : TargetParam
