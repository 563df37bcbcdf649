/*
 * Declares validation that may do asynchronous work, emitting its results through an Observable.
 */
package app.sticker.validation

import io.reactivex.rxjava3.core.Observable

interface AsyncValidator<Item> {
    fun validateAsync(item: Item): Observable<ValidationResult>
}
