/*
 * Serves as a base fragment for text input: onCreateView copies settings from the arguments into
 * fields that subclasses may read but not set. getResultFlow returns the listener set with
 * setResultListener, or else a length validator built from those settings. returnResult sends the
 * text to the target fragment through onActivityResult. The nested factory fills an arguments
 * Bundle with the same keys that onCreateView reads.
 */
package caldanor.fragment

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.linecorp.caldanor.model.EditTextLogInfo
import logging.Logger2
import app.imageutil.TextResource
import app.sticker.validation.TextLengthValidator
import app.sticker.validation.Validator

open class TextInputFragment : Fragment() {

    /**
     * Declared with in-variance, so a validator of any supertype of String can be set.
     */
    private var resultListener: Validator<in String>? = null

    protected var resultCode: String? = null
        private set

    /**
     * These defaults match the fallbacks in onCreateView and stay in effect when the fragment has
     * no arguments.
     */
    private var minCount: Int = 0
    protected var maxCount: Int = 100
        private set
    protected var isAutoPopStack: Boolean = true
        private set
    private var allowEmpty: Boolean = true

    protected var checkFullWidth: Boolean = true
        private set

    protected var initialText: String = ""
        private set

    protected var guidanceText: String = ""
        private set

    protected var toolbarTitle: TextResource = TextResource("")
        private set

    @StringRes
    protected var hintResId: Int = 0
        private set

    protected var inputType: Int = 0
        private set

    protected var editTextLogInfo: EditTextLogInfo? = null
        private set

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Settings are applied only here, so before the view is created getResultFlow sees the
        // defaults, for example 0 to 100 characters.
        this.arguments?.let {
            initialText = it.getString(INITIAL_TEXT, "")
            guidanceText = it.getString(GUIDANCE_TEXT, "")
            // A string title under TOOLBAR_TITLE wins. Otherwise the resource id is used, which is
            // 0 when that key is absent too.
            it.getString(TOOLBAR_TITLE)?.let { title -> toolbarTitle = TextResource(title) }
                ?: run {
                    toolbarTitle = TextResource(it.getInt(TOOLBAR_TITLE_RES_ID))
                }
            // An absent key leaves resultCode at its previous value rather than clearing it.
            it.getString(RESULT_CODE)?.let { code ->
                resultCode = code
            }
            hintResId = it.getInt(HINT_RES_ID)
            maxCount = it.getInt(MAX_COUNT, 100)
            minCount = it.getInt(MIN_COUNT, 0)
            isAutoPopStack = it.getBoolean(IS_AUTO_POP_STACK, true)
            allowEmpty = it.getBoolean(ALLOW_EMPTY, true)
            checkFullWidth = it.getBoolean(CHECK_FULL_WIDTH, true)
            inputType = it.getInt(INPUT_TYPE)
            // The as? cast gives null instead of throwing when the stored value is not an
            // EditTextLogInfo.
            editTextLogInfo = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                @Suppress("DEPRECATION")
                it.getParcelable(EDIT_TEXT_LOG_INFO) as? EditTextLogInfo
            } else {
                it.getParcelable(EDIT_TEXT_LOG_INFO, EditTextLogInfo::class.java)
            }
        }
        // Fragment was built with its no-argument constructor, so super returns null unless a
        // subclass overrides this to supply a view.
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    // Falls back to a length validator built from the arguments when no listener is set.
    @Suppress("UNCHECKED_CAST")
    fun getResultFlow(): Validator<String> {
        // The unchecked cast holds because a Validator accepting any supertype of String also
        // accepts String. With no listener and no arguments, the fallback allows 0 to 100
        // characters, empty text and the full-width check.
        return resultListener as Validator<String>?
            ?: TextLengthValidator(
                minLength = minCount,
                maxLength = maxCount,
                allowEmpty = allowEmpty,
                shouldCheckFullWidth = checkFullWidth,
                shouldCheckEmail = false,
            ) as Validator<String>
    }

    /**
     * The result is delivered by calling the target's onActivityResult directly with RESULT_OK.
     * The text goes under RESULT_TEXT and the code under RESULT_CODE only when it is non-null;
     * without a target only a warning is logged.
     */
    fun returnResult(resultText: String, resultCode: String?) {
        targetFragment?.let {
            Intent().let { intent ->
                resultCode?.also { code ->
                    intent.putExtra(RESULT_CODE, code)
                }
                intent.putExtra(RESULT_TEXT, resultText)
                it.onActivityResult(targetRequestCode, Activity.RESULT_OK, intent)
            }
        } ?: run {
            Logger2.warn("If you want to get data, you should set targetFragment.")
        }
    }

    fun setResultListener(resultListener: Validator<in String>?) {
        this.resultListener = resultListener
    }

    /**
     * Each setter writes into one Bundle and returns the factory for chaining. applyTo sets that
     * same Bundle instance as the fragment's arguments.
     */
    class TextInputFragmentFactory {
        private val args = Bundle()

        fun setToolbarTitleResId(
            @StringRes toolbarTitleResId: Int,
        ): TextInputFragmentFactory =
            apply {
                args.putInt(TOOLBAR_TITLE_RES_ID, toolbarTitleResId)
            }

        fun setInitialText(initialText: String): TextInputFragmentFactory = apply {
            args.putString(INITIAL_TEXT, initialText)
        }

        fun setMinCount(minCount: Int): TextInputFragmentFactory = apply {
            args.putInt(MIN_COUNT, minCount)
        }

        fun setMaxCount(maxCount: Int): TextInputFragmentFactory = apply {
            args.putInt(MAX_COUNT, maxCount)
        }

        fun setGuidanceText(guidanceText: String): TextInputFragmentFactory = apply {
            args.putString(GUIDANCE_TEXT, guidanceText)
        }

        fun setHintResId(@StringRes hintResId: Int): TextInputFragmentFactory = apply {
            args.putInt(HINT_RES_ID, hintResId)
        }

        fun setAllowEmpty(allowEmpty: Boolean): TextInputFragmentFactory = apply {
            args.putBoolean(ALLOW_EMPTY, allowEmpty)
        }

        fun setEditTextLogInfo(logInfo: EditTextLogInfo): TextInputFragmentFactory = apply {
            args.putParcelable(EDIT_TEXT_LOG_INFO, logInfo)
        }

        fun applyTo(fragment: TextInputFragment): TextInputFragment = fragment.apply {
            arguments = args
        }
    }

    /**
     * These keys are shared by the arguments Bundle and the result Intent, with RESULT_CODE used
     * in both.
     */
    companion object {
        const val INITIAL_TEXT = "initialText"
        const val RESULT_TEXT = "resultText"
        const val RESULT_CODE = "resultCode"
        const val GUIDANCE_TEXT = "guidanceText"
        const val TOOLBAR_TITLE = "initialTitle"
        const val TOOLBAR_TITLE_RES_ID = "toolbarTitleResId"
        const val MIN_COUNT = "minCount"
        const val MAX_COUNT = "maxCount"
        const val IS_AUTO_POP_STACK = "isAutoPopStack"
        const val HINT_RES_ID = "hintResId"
        const val CHECK_FULL_WIDTH = "checkFullWidth"
        const val INPUT_TYPE = "inputType"
        const val ALLOW_EMPTY = "allowEmpty"
        const val EDIT_TEXT_LOG_INFO = "editTextLogInfo"
    }
}
