package analytics2

/**
 * A parameter value given by its string form (the enums of event parameter values implement it).
 */
interface ParamValue {
    val value: String
}
