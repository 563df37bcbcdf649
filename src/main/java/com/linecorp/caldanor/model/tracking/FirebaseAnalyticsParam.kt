/*
 * Pairs an analytics event name with its parameter Bundle.
 */
package com.linecorp.caldanor.model.tracking

import android.os.Bundle

data class FirebaseAnalyticsParam(val eventName: String, val values: Bundle)
