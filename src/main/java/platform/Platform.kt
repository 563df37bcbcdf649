/*
 * Platform enum whose toString spells Ios as "iOS".
 */
package platform

enum class Platform {
    Android, Ios, Jvm;

    override fun toString(): String = when (this) {
        Android -> "Android"
        Ios -> "iOS"
        Jvm -> "Jvm"
    }
}
