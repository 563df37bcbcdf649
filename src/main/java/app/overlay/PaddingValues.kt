/*
 * Immutable padding on four sides, with horizontal and vertical totals computed once at
 * construction. Equality and hashing compare all four sides, so separately built instances with
 * the same values are equal.
 */
package app.overlay

class PaddingValues(
    private val start: Int = 0,
    private val top: Int = 0,
    private val end: Int = 0,
    private val bottom: Int = 0
) {
    /**
     * Applies one value to every side, e.g. PaddingValues(8) gives horizontal 16 and vertical 16.
     */
    constructor(padding: Int) : this(padding, padding, padding, padding)
    val horizontal: Int = start + end
    val vertical: Int = top + bottom

    companion object {
        val zero = PaddingValues()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PaddingValues) return false
        if (start != other.start) return false
        if (top != other.top) return false
        if (end != other.end) return false
        return bottom == other.bottom
    }

    override fun hashCode(): Int {
        var result = start.hashCode()
        result = 31 * result + top.hashCode()
        result = 31 * result + end.hashCode()
        result = 31 * result + bottom.hashCode()
        return result
    }

    override fun toString(): String {
        return "PaddingValues(start=$start, top=$top, end=$end, bottom=$bottom)"
    }
}
