package transition

import request.ImageResult

/**
 * An animator designed to animate between the [Drawable] from an [ImageResult] and a [Drawable]
 * on a [TransitionTarget].
 *
 * @see InstantTransition
 * @see CrossfadeTransition
 */
internal interface Transition {

    /** Execute the transition. */
    fun transition()

    /** Creates new instances of [Transition]s. */
    interface Factory {

        /** Returns a new [Transition]. */
        fun create(target: TransitionTarget, result: ImageResult): Transition

        // One shared instance is enough because InstantTransition.Factory holds no state.
        companion object {
            /** Always returns a new [InstantTransition]. */
            @JvmField val INSTANT_FACTORY: Factory = InstantTransition.Factory()
        }
    }
}
