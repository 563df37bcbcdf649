package app.tutorial2

/**
 * The main page tutorial's steps, in the order they are shown; next() of the last is null.
 */
enum class TutorialStepType {
    NewFeature,
    ObdeNexPackageSection,
    CreateOneByOneSection,
    MyStickersBottomBar;

    fun next(): TutorialStepType? = entries.getOrNull(ordinal + 1)
}

/** Which side of the highlighted rect a step's description sits on. */
enum class TutorialAnchor {
    TOP,
    BOTTOM,
}
