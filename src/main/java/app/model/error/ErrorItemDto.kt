/*
 * One field-level error inside ErrorBodyDto's list. metaField is read from the meta_field key and
 * stays null when that key is absent.
 */
package app.model.error

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.linecorp.caldanor.fusion.client.error.UnprocessableContent")
data class ErrorItemDto(
    val resource: String,
    val field: String,
    val code: String,
    val message: String,
    @SerialName("meta_field")
    val metaField: String? = null
) {
    /**
     * Labels the output UnprocessableContent instead of the default ErrorItemDto.
     */
    override fun toString(): String =
        "UnprocessableContent(resource=$resource, field=$field, code=$code, message=$message, metaField=$metaField)"
}
