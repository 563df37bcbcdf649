package app.sticker.validation

import io.reactivex.rxjava3.core.Observable

/**
 * A rule defines a function that takes an input value to some resulting value
 * and tests that resulting value for validity. In addition to a validity
 * result, rules should define, as a [ViolationType], what type of
 * violation occurs when the predicate fails.
 */
interface Rule<Item> : Validator<Item> {
    val preprocessor: ((Item) -> Item?)?
    val violationType: ViolationType

    fun isValid(item: Item): Boolean

    override fun validate(item: Item): Observable<ValidationResult> {
        // A preprocessor that returns null falls back to the raw item.
        val processedItem = preprocessor?.invoke(item) ?: item

        // Emits exactly one result, carrying this rule's single violation type when invalid.
        return Observable.just(
            if (isValid(processedItem)) ValidationResult.Valid() else ValidationResult.Invalid(listOf(violationType))
        )
    }
}
