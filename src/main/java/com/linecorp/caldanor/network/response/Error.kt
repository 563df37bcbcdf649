/*
 * Holds one error entry from an API response, decoded by kotlinx.serialization with the JSON key
 * meta_field mapped to metaField. toJsonString rebuilds a JSON object by hand in a fixed key
 * order, while toString gives an unquoted text form of the same five values.
 */
package com.linecorp.caldanor.network.response

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import org.json.JSONObject

@Serializable
data class Error(
    val resource: String,
    val field: String,
    val code: String,
    val message: String,
    @SerialName("meta_field")
    val metaField: String?,
) {
    /**
     * Hand-built JSON with " : " separators; each value is escaped and wrapped in quotes.
     */
    fun toJsonString(): String {
        //{"resource" : "user", "field" : "display_name", "code" : "maxle
        //ngth_error", "message" : "display_name maxlength error.", "meta_field" : "5"}
        val sb = StringBuilder()
        sb.append("{")
        sb.append("\"resource\"").append(" : ").append(JSONObject.quote(this.resource))
        sb.append(", ")
        sb.append("\"field\"").append(" : ").append(JSONObject.quote(this.field))
        sb.append(", ")
        sb.append("\"code\"").append(" : ").append(JSONObject.quote(this.code))
        sb.append(", ")
        sb.append("\"message\"").append(" : ").append(JSONObject.quote(this.message))
        sb.append(", ")
        // A null metaField is interpolated as the text null, so it comes out as the quoted string
        // "null" rather than JSON null; for example, metaField = null gives "meta_field" : "null".
        sb.append("\"meta_field\"").append(" : ").append(JSONObject.quote("${this.metaField}"))
        sb.append("}")
        return sb.toString()
    }

    /**
     * Values are appended as-is with no quoting or escaping, and a null metaField prints as null.
     */
    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("resource")
            .append(" : ").append(resource).append(", ")
        sb.append("field")
            .append(" : ").append(field).append(", ")
        sb.append("code")
            .append(" : ").append(code).append(", ")
        sb.append("message")
            .append(" : ").append(message).append(", ")
        sb.append("meta_field")
            .append(": ").append(metaField)
        return sb.toString()
    }
}
