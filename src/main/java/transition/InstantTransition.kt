/*
 * Delivers the result's drawable to the target at once, with no animation: onSuccess for a success
 * and onError for an error.
 */
package transition

import request.ErrorResult
import request.ImageResult
import request.SuccessResult

internal class InstantTransition(
    private val target: TransitionTarget,
    private val result: ImageResult,
) : Transition {

    override fun transition() {
        when(result) {
            is SuccessResult -> target.onSuccess(result.drawable)
            is ErrorResult -> target.onError(result.drawable)
        }
    }

    /** A factory that always returns [InstantTransition]s. */
    class Factory : Transition.Factory {

        override fun create(target: TransitionTarget, result: ImageResult): Transition {
            return InstantTransition(target, result)
        }

        /**
         * The factory holds no state, so every instance equals every other and shares the class's
         * hash.
         */
        override fun equals(other: Any?) = other is Factory

        override fun hashCode() = Factory::class.java.hashCode()
    }
}
