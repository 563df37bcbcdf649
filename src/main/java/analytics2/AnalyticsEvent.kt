/*
 * Models analytics events as three closed kinds: click, custom and view. Each kind can render
 * itself as a LogEvent with normal priority and as an optional Firebase parameter named "click",
 * "custom" or "view". Every kind carries a screen name, extra EventParam items and a flag that
 * turns the Firebase output off. Click adds a target and a category, and Custom adds a UserAction
 * and a category. ScreenEvent and ScreenActionEvent create Click and Custom instances for a fixed
 * screen and category.
 */
package analytics2

import android.os.Bundle
import com.linecorp.caldanor.model.tracking.FirebaseAnalyticsParam
import logevent.ClickLogEvent
import logevent.CustomLogEvent
import logevent.EventPriority
import logevent.ViewLogEvent
import logevent.LogEvent

public sealed class AnalyticsEvent {

    /**
     * Renders the event for the LogEvent pipeline, and each kind decides which of its fields
     * become parameters.
     */
    public abstract fun toLogEvent(): LogEvent
    /**
     * Returns null when the kind's shouldSentFirebaseLog flag is false, so null means no Firebase
     * entry for this event.
     */
    public abstract fun toFirebaseParam(): FirebaseAnalyticsParam?

    public data class Click(
        private val target: TargetParam,
        private val category: Category2,
        private val screenName: ValueSource,
        private val eventParams: List<EventParam> = emptyList(),
        private val shouldSentFirebaseLog: Boolean = true,
    ) : AnalyticsEvent() {
        // The target is appended after eventParams, so the parameter list holds the extra items
        // first and the target last.
        override fun toLogEvent(): LogEvent =
            ClickLogEvent.Builder()
                .withScreenName(screenName.value)
                .setCategory(category.value)
                .setPriority(EventPriority.NORMAL)
                .setParams((eventParams + target).toParamMap())
                .build()

        override fun toFirebaseParam(): FirebaseAnalyticsParam? {
            if (!shouldSentFirebaseLog) return null
            return FirebaseAnalyticsParam(
                "click",
                Bundle().apply {
                    // The fixed keys are written first and eventParams after. Bundle.putString
                    // replaces an existing key, so an extra param keyed "target", "category" or
                    // "screen_name" would override the field written here.
                    putString("target", target.value)
                    putString("category", category.value)
                    putString("screen_name", screenName.value)
                    eventParams.forEach {
                        putString(it.key, it.value)
                    }
                }
            )
        }
    }

    public data class Custom(
        private val screenName: ValueSource,
        private val action: UserAction,
        private val category: Category2,
        private val eventParams: List<EventParam> = emptyList(),
        private val shouldSentFirebaseLog: Boolean = true,
    ) : AnalyticsEvent() {
        override fun toLogEvent(): LogEvent =
            mutableListOf<EventParam>().apply {
                addAll(eventParams)
                add(action)
            }.let { params ->
                CustomLogEvent.Builder()
                    .withScreenName(screenName.value)
                    .setCategory(category.value)
                    .setPriority(EventPriority.NORMAL)
                    .setParams(params.toParamMap())
                    .build()
            }

        override fun toFirebaseParam(): FirebaseAnalyticsParam? {
            if (!shouldSentFirebaseLog) return null
            return FirebaseAnalyticsParam(
                "custom",
                Bundle().apply {
                    putString("action", action.value)
                    putString("category", category.value)
                    putString("screen_name", screenName.value)
                    eventParams.forEach {
                        putString(it.key, it.value)
                    }
                }
            )
        }
    }

    public data class View(
        private val screenName: ValueSource,
        private val eventParams: List<EventParam> = emptyList(),
        private val shouldSentFirebaseLog: Boolean = true,
    ) : AnalyticsEvent() {
        /**
         * The screen name goes to the builder's constructor and no category is set, unlike Click
         * and Custom.
         */
        override fun toLogEvent(): LogEvent =
            ViewLogEvent.Builder(screenName.value)
                .setPriority(EventPriority.NORMAL)
                .setParams(eventParams.toParamMap())
                .build()

        override fun toFirebaseParam(): FirebaseAnalyticsParam? {
            if (!shouldSentFirebaseLog) return null
            return FirebaseAnalyticsParam(
                "view",
                Bundle().apply {
                    putString("screen_name", screenName.value)
                    eventParams.forEach {
                        putString(it.key, it.value)
                    }
                }
            )
        }
    }

    public companion object
}
