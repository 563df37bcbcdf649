/*
 * Moves subscription of a Completable onto the IO scheduler. Any error is replaced by a call to
 * showErrorDialog, which gets the context and errorReaction as its listener.
 */
package app.extension

import android.content.Context
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableTransformer
import io.reactivex.rxjava3.schedulers.Schedulers

class ErrorHandlingCompletableTransformer(
    val context: Context,
    private val errorReaction: (Throwable) -> Unit,
) : CompletableTransformer {
    override fun apply(source: Completable): Completable =
        source.subscribeOn(Schedulers.io()).onErrorResumeNext { throwable ->
            throwable.showErrorDialog(
                context,
                listener = errorReaction
            )
            // Resuming with an empty completion means subscribers see success and never receive
            // onError.
            Completable.complete()
        }
}
