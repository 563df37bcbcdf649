/*
 * Anything that supplies a tutorial type string through getValue.
 */
package analytics2

interface TutorialType {
    fun getValue(): String
}
