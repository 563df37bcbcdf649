/*
 * Validates a sticker package field by field and folds the outcomes into one ValidationResult.
 * Along the way it records each invalid field's violations in a map keyed by field name. validate
 * clears that map and then runs six checks one after another. Each check moves to the main
 * scheduler before it writes its entry, and getResults exposes the map afterwards. Because the map
 * is state held by each instance, the Factory builds a new validator for each run.
 */
package app.sticker.validation

import com.linecorp.caldanor.model.StickerPackage
import form.StickerField
import io.reactivex.rxjava3.core.Observable
import scheduling.SchedulerProvider

class StickerPackageValidator(
    private val stickerMetaValidatorFactory: CompositeTextValidator.CompositeTextValidatorFactory,
    private val copyrightValidator: DefaultTextValidator
) : Validator<StickerPackageValidator.Params> {

    /** Makes a fresh validator for each validation, so results of two runs never mix. */
    class Factory(
        private val stickerMetaValidatorFactory: CompositeTextValidator.CompositeTextValidatorFactory,
        private val copyrightValidatorFactory: DefaultTextValidator.DefaultTextValidatorFactory,
    ) {
        fun create(): StickerPackageValidator =
            StickerPackageValidator(stickerMetaValidatorFactory, copyrightValidatorFactory.create())
    }

    data class Params(
        val stickerPackage: StickerPackage,
        val stickerCount: Int
    )

    // Violations of the last validation, keyed by field name
    private val results = mutableMapOf<String, List<ViolationType>>()

    override fun validate(item: Params): Observable<ValidationResult> {
        /**
         * The map is cleared first, so a key missing after this run means the field passed and not
         * that an earlier run left it behind.
         */
        results.clear()

        /**
         * concatArray subscribes to each check only after the previous one completes, so the six
         * run in this order. reduce starts from Valid and merges every result with the combiner
         * into a single emission.
         */
        return Observable.concatArray(
            validateTitle(item.stickerPackage),
            validateDescription(item.stickerPackage),
            validateCopyright(item.stickerPackage),
            validateUsePhoto(item.stickerPackage),
            validateAiGenerated(item.stickerPackage),
            validateSubscription(item.stickerPackage)
        ).reduce(ValidationResult.Valid(), ValidationResult.combiner)
            .toObservable()
    }

    private fun validateTitle(stickerPackage: StickerPackage): Observable<ValidationResult> {
        // Builds one validator per sticker meta with the short-text target. An empty meta list
        // emits nothing, so reduce then yields the Valid seed.
        return Observable.fromIterable(stickerPackage.stickerMetaList)
            .flatMap {
                val validator = stickerMetaValidatorFactory.create(
                    CompositeTextValidator.ValidationTarget.ShortStickerMetaTarget(stickerMeta = it)
                )
                validator.validate(it.title)
            }
            .reduce(ValidationResult.Valid(), ValidationResult.combiner)
            .observeOn(SchedulerProvider.main())
            .doOnSuccess { validationResult ->
                if (validationResult is ValidationResult.Invalid) {
                    // Only invalid outcomes are stored, and the stored violations are the ones
                    // merged across all metas.
                    results["title"] = validationResult.violations
                }
            }
            .toObservable()
    }

    private fun validateDescription(stickerPackage: StickerPackage): Observable<ValidationResult> {
        return Observable.fromIterable(stickerPackage.stickerMetaList)
            .flatMap {
                // Works like the title check but applies the long-text target to each description.
                val validator = stickerMetaValidatorFactory.create(
                    CompositeTextValidator.ValidationTarget.LongStickerMetaTarget(stickerMeta = it)
                )
                validator.validate(it.description)
            }
            .reduce(ValidationResult.Valid(), ValidationResult.combiner)
            .observeOn(SchedulerProvider.main())
            .doOnSuccess { validationResult ->
                if (validationResult is ValidationResult.Invalid) {
                    results["description"] = validationResult.violations
                }
            }
            .toObservable()
    }

    private fun validateCopyright(stickerPackage: StickerPackage): Observable<ValidationResult> {
        // This check is a single observable, and doOnNext records the violations of each invalid
        // emission.
        return copyrightValidator.validate(stickerPackage.copyright)
            .observeOn(SchedulerProvider.main())
            .doOnNext { validationResult ->
                if (validationResult is ValidationResult.Invalid) {
                    results["copyright"] = validationResult.violations
                }
            }
    }

    private fun validateUsePhoto(stickerPackage: StickerPackage): Observable<ValidationResult> {
        // Required-value check on usePhoto, recorded under the key use_photo.
        return RequiredValidator(StickerField.USE_PHOTO).validate(stickerPackage.usePhoto)
            .observeOn(SchedulerProvider.main())
            .doOnNext { validationResult ->
                if (validationResult is ValidationResult.Invalid) {
                    results["use_photo"] = validationResult.violations
                }
            }
    }

    private fun validateAiGenerated(stickerPackage: StickerPackage): Observable<ValidationResult> {
        return RequiredValidator(
            assertion = StickerField.AI_GENERATED
        ).validate(stickerPackage.isAIGenerated)
            .observeOn(SchedulerProvider.main())
            .doOnNext { validationResult ->
                if (validationResult is ValidationResult.Invalid) {
                    results["is_ai_generated"] = validationResult.violations
                }
            }
    }

    private fun validateSubscription(stickerPackage: StickerPackage): Observable<ValidationResult> {
        return RequiredValidator(StickerField.SUBSCRIPTION)
            .validate(stickerPackage.subscriptionParticipation)
            .observeOn(SchedulerProvider.main())
            .doOnNext { validationResult ->
                if (validationResult is ValidationResult.Invalid) {
                    results["subscription"] = validationResult.violations
                }
            }
    }

    /**
     * Returns the map object itself, so its contents change when validate is called again.
     */
    fun getResults(): MutableMap<String, List<ViolationType>> {
        return results
    }
}
