package app.settings.navigation

import android.content.res.Resources
import android.text.InputType
import app.common.R
import com.linecorp.caldanor.model.InputConfig

/**
 * Each factory pairs a title, hint, error and length cap. Where a hint takes a number, it is the
 * same value as maxLength, so change both together.
 */
internal object InputConfigFactory {
    fun createDefaultInputConfig(
        initialText: String,
        resources: Resources,
    ): InputConfig {
        val titleText = resources.getString(R.string.input_default_title)
        // 255 here must match maxLength below.
        val hint = resources.getString(R.string.input_default_hint, 255)
        return InputConfig(
            title = titleText,
            hint = hint,
            text = initialText,
            error = resources.getString(R.string.input_default_error),
            false,
            maxLength = 255,
            isMultiLine = false,
        )
    }

    fun createPrimaryInputConfig(
        initialText: String,
        resources: Resources,
    ): InputConfig {
        val titleText = resources.getString(R.string.input_primary_title)
        // This hint gets no format argument, so changing maxLength does not change the hint text
        // through code.
        val hint = resources.getString(R.string.input_primary_hint)
        // Email field: the email input type, isEmail, and a 254-character cap, the usual upper
        // length of an email address.
        return InputConfig(
            title = titleText,
            hint = hint,
            text = initialText,
            error = resources.getString(R.string.input_primary_error),
            false,
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
            maxLength = 254,
            isMultiLine = false,
            isEmail = true,
        )
    }

    fun createSecondaryInputConfig(
        initialText: String,
        resources: Resources,
    ): InputConfig {
        val titleText = resources.getString(R.string.input_secondary_title)
        // 100 here must match maxLength below.
        val hint = resources.getString(R.string.input_secondary_hint, 100)
        return InputConfig(
            title = titleText,
            hint = hint,
            text = initialText,
            error = resources.getString(R.string.input_secondary_error),
            false,
            maxLength = 100,
            isMultiLine = false,
        )
    }

    fun createTertiaryInputConfig(
        initialText: String,
        resources: Resources,
    ): InputConfig {
        val titleText = resources.getString(R.string.input_tertiary_title)
        // No format argument: the hint does not carry the 255 limit through code.
        val hint = resources.getString(R.string.input_tertiary_hint)
        return InputConfig(
            title = titleText,
            hint = hint,
            text = initialText,
            error = resources.getString(R.string.input_tertiary_error),
            false,
            maxLength = 255,
            isMultiLine = false,
        )
    }

    fun createLimitedInputConfig(
        initialText: String,
        resources: Resources,
    ): InputConfig {
        val titleText = resources.getString(R.string.input_limited_title)
        val hint = resources.getString(R.string.input_limited_hint, 100)
        return InputConfig(
            title = titleText,
            hint = hint,
            text = initialText,
            error = resources.getString(R.string.input_limited_error),
            false,
            maxLength = 100,
            isMultiLine = false,
        )
    }

    fun createShortInputConfig(
        initialText: String,
        resources: Resources,
    ): InputConfig {
        val titleText = resources.getString(R.string.input_short_title)
        val hint = resources.getString(R.string.input_short_hint, 255)
        return InputConfig(
            title = titleText,
            hint = hint,
            text = initialText,
            error = resources.getString(R.string.input_short_error),
            false,
            maxLength = 255,
            isMultiLine = false,
        )
    }
}
