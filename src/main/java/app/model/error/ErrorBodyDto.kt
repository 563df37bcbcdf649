/*
 * Serializable error body holding a message and its per-field items, with a fixed serial name.
 */
package app.model.error

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.linecorp.caldanor.fusion.client.error.ResponseError.UnprocessableContentError")
class ErrorBodyDto(
    val message: String,
    val errors: List<ErrorItemDto>
)
