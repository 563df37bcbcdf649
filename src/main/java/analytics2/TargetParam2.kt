/*
 * TargetParam whose target name is the string passed at construction.
 */
package analytics2

class TargetParam2(val target: String) : TargetParam {
    override fun getTargetName(): String = target
}
