/*
 * Same handling for Maybe: subscription runs on the IO scheduler, and an error goes to
 * showErrorDialog with errorReaction as its listener.
 */
package app.extension

import android.content.Context
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.MaybeTransformer
import io.reactivex.rxjava3.schedulers.Schedulers

class ErrorHandlingMaybeTransformer<T : Any>(
    val context: Context,
    private val errorReaction: (Throwable) -> Unit,
) : MaybeTransformer<T, T> {
    override fun apply(source: Maybe<T>): Maybe<T> =
        source.subscribeOn(Schedulers.io()).onErrorResumeNext { throwable ->
            throwable.showErrorDialog(
                context,
                listener = errorReaction
            )
            // Subscribers then get onComplete with no item instead of onError.
            Maybe.empty<T>()
        }
}
