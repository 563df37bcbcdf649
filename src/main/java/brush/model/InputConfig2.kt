/*
 * Declares input configurations that each expose a list of mapping points; SmoothingConfig adds a
 * smoothing factor and ValueConfig adds a single value.
 */
package brush.model

interface InputConfig2 {
    val mappingPoints: List<MappingPoint>
    class SmoothingConfig(
        val smoothingFactor: Float,
        override val mappingPoints: List<MappingPoint>
    ) : InputConfig2

    /**
     * Mapping points default to an empty list, so a ValueConfig can be built from its value alone.
     */
    class ValueConfig(
        val value: Float,
        override val mappingPoints: List<MappingPoint> = emptyList()
    ) : InputConfig2

    // Never constructed; accessors are unreachable
    class DurationConfig : InputConfig2 {
        val durationMs: Long
            get() = throw NullPointerException()
        override val mappingPoints: List<MappingPoint>
            get() = throw NullPointerException()
    }

    // Never constructed; accessors are unreachable
    class ConstantConfig : InputConfig2 {
        val value: Float
            get() = throw NullPointerException()
        override val mappingPoints: List<MappingPoint>
            get() = throw NullPointerException()
    }
}
