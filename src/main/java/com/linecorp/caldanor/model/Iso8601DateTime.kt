/*
 * Keeps a date-time string exactly as given and parses it once, at construction, into an Instant,
 * trying a strict ISO-8601 formatter before a lenient one. When parsing succeeds, the instant
 * drives equality, hashing, ordering, the Calendar and the localized text; otherwise those fall
 * back to the raw string or to null. Only the string is serialized or parcelled, so the instant is
 * rebuilt whenever an instance is created.
 */
package com.linecorp.caldanor.model

import android.os.Parcel
import android.os.Parcelable
import android.text.format.DateFormat
import com.linecorp.caldanor.extension.KParcelable
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import logging.Logger2 as Logger
import java.time.DateTimeException
import java.time.Instant
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeFormatterBuilder
import java.time.format.DateTimeParseException
import java.time.temporal.ChronoField
import java.util.Calendar
import java.util.Locale

@Serializable
data class Iso8601DateTime constructor(private val dateTimeString: String) : KParcelable, Comparable<Iso8601DateTime> {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Iso8601DateTime> = object : Parcelable.Creator<Iso8601DateTime> {
            override fun createFromParcel(source: Parcel): Iso8601DateTime = Iso8601DateTime(source)
            override fun newArray(size: Int): Array<Iso8601DateTime?> = arrayOfNulls(size)
        }

        /**
         * The offset part is optional and may be written as +09:00, +0900, +09 or Z.
         */
        private val iso8601Formatter = DateTimeFormatterBuilder()
            .append(DateTimeFormatter.ISO_LOCAL_DATE_TIME)
            .optionalStart()
            .appendPattern("[XXX][XX][X]")
            .optionalEnd()
            .toFormatter()

        // Accepts single-digit hour, minute and second fields
        private val lenientFormatter = DateTimeFormatterBuilder()
            .appendPattern("yyyy-MM-dd")
            .appendLiteral('T')
            .appendValue(ChronoField.HOUR_OF_DAY, 1, 2, java.time.format.SignStyle.NOT_NEGATIVE)
            .appendLiteral(':')
            .appendValue(ChronoField.MINUTE_OF_HOUR, 1, 2, java.time.format.SignStyle.NOT_NEGATIVE)
            .appendLiteral(':')
            .appendValue(ChronoField.SECOND_OF_MINUTE, 1, 2, java.time.format.SignStyle.NOT_NEGATIVE)
            .appendPattern("[XXX][XX][X]")
            .toFormatter()

        /**
         * The first formatter that parses wins.
         */
        private val formatters = listOf(iso8601Formatter, lenientFormatter)

        private val outputFormatter = DateTimeFormatter.ISO_OFFSET_DATE_TIME

        val now: Iso8601DateTime get() = Iso8601DateTime(OffsetDateTime.now().format(outputFormatter))
    }

    /**
     * Reads the single string that writeToParcel wrote; a null string throws instead of creating
     * an instance.
     */
    constructor(source: Parcel) : this(
        requireNotNull(source.readString())
    )

    @Transient
    private val instant: Instant? = formatters
        .firstNotNullOfOrNull { formatter ->
            try {
                OffsetDateTime.parse(dateTimeString, formatter).toInstant()
            } catch (e: DateTimeParseException) {
                Logger.log(e, "Failed to parse with formatter: $formatter, input: $dateTimeString")
                null
            }
        }

    @Transient
    val calendarWithLocalTimeZone: Calendar? = this.instant?.let { nonNullInstant ->
        try {
            Calendar.getInstance().apply {
                this.timeInMillis = nonNullInstant.toEpochMilli()
            }
        } catch (e: ArithmeticException) {
            Logger.log(e, "Cannot convert to Calendar: $dateTimeString")
            null
        }
    }

    val localizedDateTimeString: String?
        get() = this.instant?.let { nonNullInstant ->
            try {
                nonNullInstant
                    .atZone(ZoneId.systemDefault())
                    .format(
                        DateTimeFormatter.ofPattern(
                            DateFormat.getBestDateTimePattern(
                                Locale.getDefault(),
                                "yyyyMMddHHmm"
                            )
                        )
                    )
            } catch (e: DateTimeException) {
                Logger.log(e, "Date time out of range: $dateTimeString")
                null
            }
        }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Iso8601DateTime) return false
        // When both parse, different strings naming the same moment are equal, e.g. 00:00:00Z and
        // 09:00:00+09:00 on the same day; otherwise the raw text must match.
        if (this.instant != null && other.instant != null) return this.instant == other.instant
        return this.dateTimeString == other.dateTimeString
    }

    override fun hashCode(): Int {
        // Hashes the instant when present, so values that are equal by instant share a hash.
        return this.instant?.hashCode() ?: this.dateTimeString.hashCode()
    }

    override fun toString(): String {
        return this.dateTimeString
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(dateTimeString)
    }

    override fun compareTo(other: Iso8601DateTime): Int {
        // Parsed values order by instant and unparsed ones by text, and any unparsed value sorts
        // before a parsed one.
        return if (this.instant != null && other.instant != null) {
            this.instant.compareTo(other.instant)
        } else if (this.instant == null && other.instant == null) {
            this.dateTimeString.compareTo(other.dateTimeString)
        } else if (this.instant == null) {
            -1
        } else {
            1
        }
    }
}
