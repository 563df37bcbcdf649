/*
 * The common contract: validate an item and emit ValidationResult values through an Observable.
 */
package app.sticker.validation

import io.reactivex.rxjava3.core.Observable

interface Validator<Item> {
    fun validate(item: Item): Observable<ValidationResult>
}
