/*
 * Event parameter fixed to key "target", whose value is the result of getTargetName().
 */
package analytics2

interface TargetParam : EventParam {
    public fun getTargetName(): String

    override val key
        get() = "target"

    override val value: String
        get() = getTargetName()
}
