/*
 * Runs each child validator in list order through concatMap. It folds every emitted result into
 * one, starting from Valid, so violations from all children accumulate.
 */
package app.sticker.validation

import io.reactivex.rxjava3.core.Observable

interface CompositeValidator<Item> : Validator<Item> {
    val validators: List<Validator<Item>>

    override fun validate(item: Item): Observable<ValidationResult> {
        return Observable.fromIterable(validators)
            .concatMap { it.validate(item) }
            .reduce(ValidationResult.Valid(), ValidationResult.combiner)
            .toObservable()
    }
}
