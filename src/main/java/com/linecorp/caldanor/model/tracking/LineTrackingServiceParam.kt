/*
 * Holds a tracking event name with its string key-value payload.
 */
package com.linecorp.caldanor.model.tracking

data class LineTrackingServiceParam(val eventName: String, val values: HashMap<String, String>)
