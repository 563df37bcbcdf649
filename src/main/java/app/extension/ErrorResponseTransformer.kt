/*
 * Rx transformer that turns server validation failures in a ValidationResult stream into emitted
 * values instead of errors, passing every other error on unchanged.
 */
package app.extension

import app.network.ApiException
import app.sticker.validation.OnServerViolation
import app.sticker.validation.ValidationResult
import com.linecorp.caldanor.network.response.ErrorResponse
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.core.ObservableTransformer

/**
 * When errorReaction is null, parsed errors become an Invalid result with one OnServerViolation
 * per server error.
 */
class ErrorResponseTransformer(
    val errorReaction: ((ErrorResponse) -> Observable<ValidationResult>)?
) : ObservableTransformer<ValidationResult, ValidationResult> {
    override fun apply(
        upstream: Observable<ValidationResult>
    ): ObservableSource<ValidationResult> {
        return upstream.onErrorResumeNext {
            // Only validation-kind API exceptions are handled; if the body cannot be parsed into
            // an ErrorResponse, the original error is re-emitted.
            if (it is ApiException && it.kind == ApiException.ErrorKind.VALIDATION) {
                return@onErrorResumeNext it.parseErrorBody(ErrorResponse::class.java)?.let {
                    (errorReaction?.invoke(it)
                        ?: Observable.just(
                            ValidationResult.Invalid(
                                it.errors.map { error ->
                                    OnServerViolation(error)
                                }
                            )
                        ))
                } ?: Observable.error(it)
            }
            Observable.error(it)
        }
    }
}
