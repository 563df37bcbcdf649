/*
 * Event parameter keyed "tutorial_type", reading the wrapped type's getValue on each access.
 */
package analytics2

class TutorialTypeParam(
    private val tutorialType: TutorialType,
) : EventParam {
    override val key = "tutorial_type"

    override val value: String
        get() = tutorialType.getValue()
}
