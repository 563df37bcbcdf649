/*
 * Builds InputConfig values for text-entry dialogs from string resources and a fixed character
 * cap. Each function looks up its title, hint and error text on the given Resources and passes the
 * caller's initialText through unchanged. The object holds no state, so the functions may be
 * called in any order. All six set checkFullWidth to false, and only the primary one sets an input
 * type and the email flag.
 */
package app.settings.navigation

import android.content.res.Resources
import android.text.InputType
import app.common.R
import com.linecorp.caldanor.model.InputConfig

/**
 * Each factory pairs a title, hint, error and length cap. Where a hint takes a number, it is the
 * same value as maxCharacter, so change both together.
 */
internal object InputConfigFactory {
    /**
     * Its hint is formatted with 255 as its argument, and its cap is 255.
     */
    fun createDefaultInputConfig(
        initialText: String,
        resources: Resources,
    ): InputConfig {
        val titleText = resources.getString(R.string.input_default_title)
        // 255 here must match maxCharacter below.
        val hint = resources.getString(R.string.input_default_hint, 255)
        return InputConfig(
            title = titleText,
            guidanceText = resources.getString(R.string.input_default_error),
            initialText = initialText,
            hintText = hint,
            checkFullWidth = false,
            maxCharacter = 255,
        )
    }

    /**
     * This config is set up for email entry, with a cap of 254 where the default config uses 255.
     */
    fun createPrimaryInputConfig(
        initialText: String,
        resources: Resources,
    ): InputConfig {
        val titleText = resources.getString(R.string.input_primary_title)
        // This hint gets no format argument, so changing maxCharacter does not change the hint text
        // through code.
        val hint = resources.getString(R.string.input_primary_hint)
        // The inputType bitwise-ors the text class with the email-address variation, so the field
        // asks for a text keyboard suited to addresses.
        return InputConfig(
            title = titleText,
            guidanceText = resources.getString(R.string.input_primary_error),
            initialText = initialText,
            hintText = hint,
            checkFullWidth = false,
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
            maxCharacter = 254,
            isEmail = true,
        )
    }

    /**
     * Its hint is formatted with 100 as its argument, and its cap is 100.
     */
    fun createSecondaryInputConfig(
        initialText: String,
        resources: Resources,
    ): InputConfig {
        val titleText = resources.getString(R.string.input_secondary_title)
        // 100 here must match maxCharacter below.
        val hint = resources.getString(R.string.input_secondary_hint, 100)
        return InputConfig(
            title = titleText,
            guidanceText = resources.getString(R.string.input_secondary_error),
            initialText = initialText,
            hintText = hint,
            checkFullWidth = false,
            maxCharacter = 100,
        )
    }

    /**
     * Its hint gets no format argument, like the primary one, so its cap of 255 lives only in
     * maxCharacter.
     */
    fun createTertiaryInputConfig(
        initialText: String,
        resources: Resources,
    ): InputConfig {
        val titleText = resources.getString(R.string.input_tertiary_title)
        val hint = resources.getString(R.string.input_tertiary_hint)
        return InputConfig(
            title = titleText,
            guidanceText = resources.getString(R.string.input_tertiary_error),
            initialText = initialText,
            hintText = hint,
            checkFullWidth = false,
            maxCharacter = 255,
        )
    }

    /**
     * Both the hint argument and maxCharacter are 100, so a new cap means editing both lines.
     */
    fun createLimitedInputConfig(
        initialText: String,
        resources: Resources,
    ): InputConfig {
        val titleText = resources.getString(R.string.input_limited_title)
        // This 100 must match maxCharacter below.
        val hint = resources.getString(R.string.input_limited_hint, 100)
        return InputConfig(
            title = titleText,
            guidanceText = resources.getString(R.string.input_limited_error),
            initialText = initialText,
            hintText = hint,
            checkFullWidth = false,
            maxCharacter = 100,
        )
    }

    /**
     * Despite the name, its cap is 255, the same as the default config, and its hint takes 255 as
     * its argument.
     */
    fun createShortInputConfig(
        initialText: String,
        resources: Resources,
    ): InputConfig {
        val titleText = resources.getString(R.string.input_short_title)
        // This 255 must match maxCharacter below.
        val hint = resources.getString(R.string.input_short_hint, 255)
        return InputConfig(
            title = titleText,
            guidanceText = resources.getString(R.string.input_short_error),
            initialText = initialText,
            hintText = hint,
            checkFullWidth = false,
            maxCharacter = 255,
        )
    }
}
