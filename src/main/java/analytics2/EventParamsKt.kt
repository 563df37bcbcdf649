/*
 * Builder helpers: toParamMap maps keys to values, and a repeated key keeps its last value;
 * withScreenName sets a custom screen name only when it is non-empty and returns the same builder
 * for chaining.
 */
package analytics2

import logevent.LogEvent as UtsEvent

internal fun List<EventParam>.toParamMap(): Map<String, String> = buildParamMap(this)

internal fun <T : UtsEvent.Builder<*>> T.withScreenName(customScreenName: String): T =
    applyScreenName(this, customScreenName)

private fun buildParamMap(params: List<EventParam>): Map<String, String> =
    params.associate(EventParam::toEntry)

private fun <T : UtsEvent.Builder<*>> applyScreenName(builder: T, customScreenName: String): T {
    if (customScreenName.isNotEmpty()) {
        builder.customScreenName(customScreenName)
    }
    return builder
}
