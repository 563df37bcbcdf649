/*
 * Adds a server check to the local sticker text rules, and the server check runs only after the
 * local rules pass. validateAsync first takes the combined local result. A Valid result is merged
 * with the server outcome, while an Invalid one is returned without calling the server. The inner
 * server validator calls the service on the io scheduler, maps completion to Valid, and leaves
 * error mapping to handleResponseErrors.
 */
package app.sticker.validation

import app.extension.handleResponseErrors as handleErrors
import app.sticker.validation.CompositeTextValidator.ValidationTarget
import com.linecorp.caldanor.network.service.CaldaNorService
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Validates sticker meta text locally and, when that passes, with the server.
 */
class StickerMetaValidator(
    target: ValidationTarget,
    badWordsList: List<String>?,
    shouldValidateAsPackage: Boolean,
    caldaNorService: CaldaNorService,
) : CompositeTextValidator(target, badWordsList), AsyncValidator<String?> {

    class StickerMetaValidatorFactory(
        private val notContainBadWordValidatorFactory: BadWordValidator.BadWordValidatorFactory,
        private val caldaNorService: CaldaNorService
    ) {
        fun create(target: ValidationTarget, shouldValidateAsPackage: Boolean): StickerMetaValidator {
            return StickerMetaValidator(
                target, notContainBadWordValidatorFactory.badWords, shouldValidateAsPackage, caldaNorService
            )
        }
    }

    val metaValidator = ServerMetaValidator(target, shouldValidateAsPackage, caldaNorService)

    override fun validateAsync(item: String?): Observable<ValidationResult> {
        return super.validate(item)
            .flatMap { result ->
                if (result is ValidationResult.Valid) {
                    // Reducing from the local Valid result lets any server violations come through
                    // unchanged, because Valid combined with Invalid yields that Invalid.
                    metaValidator.validate(item)
                        .reduce(result, ValidationResult.combiner)
                        .toObservable()
                } else {
                    Observable.just(result)
                }
            }
    }

    /**
     * Validates the text with the server, skipping empty text for non-English targets.
     */
    inner class ServerMetaValidator(
        private val target: ValidationTarget,
        private val shouldValidateAsPackage: Boolean,
        private val caldaNorService: CaldaNorService,
    ) : Validator<String?> {

        override fun validate(item: String?): Observable<ValidationResult> {
            // English targets always go to the server, even with empty text. Otherwise empty text
            // skips the call. In package mode the whole meta with this text must be empty, so a
            // blank field in an otherwise filled meta still goes to the server. Outside package
            // mode any null or empty text is enough.
            return when {
                target.isEnglish -> caldaNorService.validateStickerMeta(target.toStickerMeta(item))
                    .subscribeOn(Schedulers.io())
                    .andThen(Observable.just<ValidationResult>(ValidationResult.Valid()))
                    .handleErrors()

                (shouldValidateAsPackage && target.isEmptyWithText(item)) ||
                        (!shouldValidateAsPackage && item.isNullOrEmpty()) -> Observable.just(ValidationResult.Valid())

                else -> caldaNorService.validateStickerMeta(target.toStickerMeta(item))
                    .subscribeOn(Schedulers.io())
                    .andThen(Observable.just<ValidationResult>(ValidationResult.Valid()))
                    .handleErrors()
            }
        }
    }
}
