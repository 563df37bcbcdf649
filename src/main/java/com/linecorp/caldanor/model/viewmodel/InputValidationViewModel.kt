/*
 * Checks text from a screen against an optional Validator and reports the outcome through two
 * flows. The violation list is kept as state, where null means no violations are shown. One-off
 * effects tell the screen to close with the accepted text or to handle an error. Both checks run
 * on ioDispatcher inside viewModelScope, so checks still running stop when the ViewModel is
 * cleared.
 */
package com.linecorp.caldanor.model.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.sticker.validation.AsyncValidator
import app.sticker.validation.ValidationResult
import app.sticker.validation.ViolationType
import app.sticker.validation.Validator
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx3.awaitFirst
import logging.Logger2

class InputValidationViewModel(
    private val ioDispatcher: CoroutineDispatcher,
    private val validator: Validator<in String>?
) : ViewModel() {

    private val _validationViolationListStateFlow =
        MutableStateFlow<List<ViolationType>?>(null)
    val validationViolationListStateFlow: StateFlow<List<ViolationType>?> =
        _validationViolationListStateFlow.asStateFlow()

    /**
     * This flow has no replay and no buffer, so emit suspends until the current collectors take
     * the effect, and an effect emitted while nothing collects is lost.
     */
    private val _effectFlow = MutableSharedFlow<Effect>()
    val effectFlow = _effectFlow.asSharedFlow()

    fun submitContent(content: String) {
        val preparedInput = content.trim()

        viewModelScope.launch(ioDispatcher) {
            runCatching {
                // An AsyncValidator is checked through validateAsync and any other validator
                // through validate; in both cases the first item of the returned stream is
                // awaited.
                if (validator is AsyncValidator<*>) {
                    @Suppress("UNCHECKED_CAST")
                    (validator as AsyncValidator<String>).validateAsync(preparedInput)
                } else {
                    // With no validator the result is null, which onSuccess treats as valid: the
                    // violations are cleared and the screen closes with the trimmed text.
                    validator?.validate(preparedInput)
                }?.awaitFirst()
            }.onFailure { throwable ->
                Logger2.error(throwable, "Error occurred while validate submitted content.")
                _effectFlow.emit(Effect.HandleValidationFailure(throwable))
            }.onSuccess { validationResult ->
                Logger2.log("Validate $preparedInput success")
                if (validationResult is ValidationResult.Invalid) {
                    _validationViolationListStateFlow.value = validationResult.violations
                } else {
                    _validationViolationListStateFlow.value = null
                    _effectFlow.emit(Effect.CloseScreen(preparedInput))
                }
            }
        }
    }

    /** The text of the latest check: checks run side by side, and one that ends late for an older text is not shown. */
    private var latestText: String? = null

    fun validate(text: String) {
        // latestText is set on the calling thread before the launch, so the order of calls, not
        // the order of finishing, decides which result counts. For example, after validate("ab")
        // and then validate("abc"), a result for "ab" that arrives last is dropped.
        synchronized(this) { latestText = text }
        viewModelScope.launch(ioDispatcher) {
            runCatching {
                // Unlike submitContent, this path does not trim the text, and a null validator
                // gives null, which clears the violations.
                validator?.validate(text)?.awaitFirst()
            }.onFailure { throwable ->
                Logger2.error(throwable, "Error occurred while validate input text.")
                _effectFlow.emit(Effect.HandleValidationFailure(throwable))
            }.onSuccess { validationResult ->
                Logger2.log("Validate $text success")
                // The latestText check and the state write share one lock, so a newer call cannot
                // slip in between them.
                synchronized(this@InputValidationViewModel) {
                    if (text != latestText) return@onSuccess
                    if (validationResult is ValidationResult.Invalid) {
                        _validationViolationListStateFlow.value = validationResult.violations
                    } else {
                        _validationViolationListStateFlow.value = null
                    }
                }
            }
        }
    }

    sealed class Effect {
        data class CloseScreen(val content: String) : Effect()
        data class HandleValidationFailure(val error: Throwable) : Effect()
    }

    interface InputValidationViewModelFactory {
        fun create(validator: Validator<in String>?): InputValidationViewModel
    }

    interface ViewModelFactoryProvider {
        fun inputValidationViewModelFactory(): InputValidationViewModelFactory
    }

    companion object {

        fun provideFactory(
            assistedFactory: InputValidationViewModelFactory,
            validator: Validator<in String>?
        ): ViewModelProvider.Factory {
            return object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    // modelClass is never checked, so any request gets an InputValidationViewModel
                    // built with the given validator.
                    return assistedFactory.create(validator) as T
                }
            }
        }
    }
}
