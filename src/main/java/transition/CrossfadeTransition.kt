/*
 * Wraps the target's current drawable and the result's drawable in a CrossfadeDrawable and hands
 * it to the target's success or error callback. The factory builds a crossfade only for successful
 * results not served from the memory cache, and every other result goes to the instant factory.
 */
package transition

import source.DataSource
import drawable.CrossfadeDrawable
import request.ErrorResult
import request.ImageResult
import request.SuccessResult

internal class CrossfadeTransition(
    private val target: TransitionTarget,
    private val result: ImageResult,
    @get:JvmName("durationMillis") val durationMillis: Int,
    @get:JvmName("preferExactIntrinsicSize") val preferExactIntrinsicSize: Boolean,
) : Transition {

    /**
     * A zero or negative duration throws IllegalArgumentException at construction.
     */
    init {
        require(durationMillis > 0) { "durationMillis must be > 0." }
    }

    override fun transition() {
        // fadeStart is false only for a success whose isPlaceholderCached is true, and every other
        // result passes true.
        val drawable = CrossfadeDrawable(
            start = target.drawable,
            end = result.drawable,
            scale = result.request.scale,
            durationMillis = durationMillis,
            fadeStart = result !is SuccessResult || !result.isPlaceholderCached,
            preferExactIntrinsicSize = preferExactIntrinsicSize,
        )
        when (result) {
            is SuccessResult -> target.onSuccess(drawable)
            is ErrorResult -> target.onError(drawable)
        }
    }

    /** A factory that returns [CrossfadeTransition]s. */
    class Factory(
        private val durationMillis: Int = 100,
        private val preferExactIntrinsicSize: Boolean = false,
    ) : Transition.Factory {

        init {
            require(durationMillis > 0) { "durationMillis must be > 0." }
        }

        /**
         * For example, an ErrorResult or a MEMORY_CACHE success gets an InstantTransition, while a
         * success from any other data source gets a crossfade.
         */
        override fun create(target: TransitionTarget, result: ImageResult): Transition {
            if (result !is SuccessResult || result.dataSource == DataSource.MEMORY_CACHE) {
                // Skip transitions if there's no need to use one.
                return Transition.Factory.INSTANT_FACTORY.create(target, result)
            }
            return CrossfadeTransition(target, result, durationMillis, preferExactIntrinsicSize)
        }

        /**
         * Factories with the same duration and flag are equal, which matches hashCode.
         */
        override fun equals(other: Any?): Boolean {
            return this === other ||
                other is Factory &&
                durationMillis == other.durationMillis &&
                preferExactIntrinsicSize == other.preferExactIntrinsicSize
        }

        override fun hashCode(): Int {
            var result = durationMillis
            result = 31 * result + preferExactIntrinsicSize.hashCode()
            return result
        }
    }
}
