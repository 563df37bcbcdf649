/*
 * Tests Iso8601DateTime: parsing of offset forms, and equality, hashing and order by instant. It
 * also covers how unparsable text behaves, localized text in the default zone and locale, and the
 * three ways it is serialized: the app's contextual JSON serializer, the type adapter and Parcel.
 * The original text is kept as given in every case; only comparison goes by the moment it names.
 */
package com.linecorp.caldanor.rules

import android.os.Parcel
import androidx.test.core.app.ApplicationProvider
import com.linecorp.caldanor.TestCaldaNorApp
import com.linecorp.caldanor.model.Iso8601DateTime
import com.linecorp.caldanor.model.json.Iso8601DateTimeTypeAdapter
import java.time.Instant
import java.util.Locale
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Parsing ISO 8601 date-times with offsets, equality and order by instant, bad input, and the serializers. */
@RunWith(RobolectricTestRunner::class)
class Iso8601DateTimeRulesTest {
    /**
     * The moment that every form in the first test names.
     */
    private val instant = Instant.parse("2020-01-01T18:04:05Z")

    @Test
    fun offsetsAreParsedAndTheSameInstantIsEqual() {
        // Z, +hh:mm, +hhmm, +hh and negative offsets all parse, as do single-digit hour, minute or
        // second fields. For example, 03:04:05+09:00 is nine hours ahead, so it names 18:04:05Z on
        // the day before.
        val forms = listOf(
            "2020-01-01T18:04:05Z", "2020-01-01T18:04:05.000Z", "2020-01-02T03:04:05+09:00",
            "2020-01-02T03:04:05+0900", "2020-01-02T03:04:05+09", "2020-01-01T13:04:05-05:00",
            "2020-01-02T3:4:5+09:00", "2020-01-01T18:4:05Z",
        ).map(::Iso8601DateTime)
        forms.forEach { d ->
            assertEquals("$d", instant.toEpochMilli(), d.calendarWithLocalTimeZone?.timeInMillis)
            assertEquals("$d", forms[0], d)
            // Equal values must hash alike, so hashing also goes by the instant.
            assertEquals("$d", forms[0].hashCode(), d.hashCode())
            assertEquals("$d", 0, forms[0].compareTo(d))
        }
        assertEquals("2020-01-02T03:04:05+09:00", forms[2].toString())  // text kept as given
        assertNotEquals(forms[0], Iso8601DateTime("2020-01-01T18:04:06Z"))
    }

    @Test
    fun badInputHasNoMomentAndComparesAsText() {
        // No offset, month 13, day 32, a space in place of T, empty text and free text all give no
        // calendar and no localized text.
        listOf("2020-01-02T03:04:05", "2020-13-01T00:00:00Z", "2020-01-32T00:00:00Z", "2020-01-01 18:04:05Z", "", "garbage")
            .forEach {
                val d = Iso8601DateTime(it)
                assertNull("'$it'", d.calendarWithLocalTimeZone)
                assertNull("'$it'", d.localizedDateTimeString)
            }
        // Without a moment, equality falls back to exact, case-sensitive text, and a value with no
        // offset never equals one with Z.
        assertEquals(Iso8601DateTime("garbage"), Iso8601DateTime("garbage"))
        assertNotEquals(Iso8601DateTime("garbage"), Iso8601DateTime("Garbage"))
        assertNotEquals(Iso8601DateTime("2020-01-02T03:04:05"), Iso8601DateTime("2020-01-02T03:04:05Z"))
    }

    @Test
    fun orderIsByInstantWithUnparsableFirst() {
        val early = Iso8601DateTime("2020-01-01T10:00:00+09:00")   // 01:00Z
        val late = Iso8601DateTime("2020-01-01T02:00:00Z")
        val b = Iso8601DateTime("b-not-a-date")
        val a = Iso8601DateTime("a-not-a-date")
        // Unparsable values sort first and among themselves by text, so a comes before b. Parsed
        // values sort by instant: 10:00+09:00 is 01:00Z, earlier than 02:00Z.
        assertEquals(listOf(a, b, early, late), listOf(late, b, early, a).sorted())
        assertTrue(late > early)
        assertTrue(b < early && early > b)
    }

    @Test
    fun localizedTextFollowsTheCurrentZone() {
        val zone = TimeZone.getDefault()
        val locale = Locale.getDefault()
        // The default zone and locale are process-wide, so the finally block restores them for
        // other tests.
        try {
            // The locale is pinned so that the shape of the text does not depend on the machine.
            Locale.setDefault(Locale.US)
            val d = Iso8601DateTime("2020-01-02T03:04:05+09:00")
            TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
            // In UTC the moment reads 18:04 on the 1st; in Tokyo, nine hours ahead, it reads 03:04
            // on the 2nd. The text follows the zone current when it is read, not when the value
            // was made.
            val utc = d.localizedDateTimeString!!
            assertTrue(utc, "2020" in utc && "18:04" in utc && "01" in utc)
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"))
            val tokyo = d.localizedDateTimeString!!
            assertTrue(tokyo, "2020" in tokyo && "03:04" in tokyo && "02" in tokyo)
        } finally {
            TimeZone.setDefault(zone)
            Locale.setDefault(locale)
        }
    }

    @Test
    fun serializersKeepTheTextAsGiven() {
        val json = ApplicationProvider.getApplicationContext<TestCaldaNorApp>().component.json
        // The app's Json finds the serializer for Iso8601DateTime in its serializers module; the
        // !! fails if none is registered.
        val serializer = json.serializersModule.getContextual(Iso8601DateTime::class)!!
        val value = Iso8601DateTime("2020-01-02T03:04:05+09:00")
        assertEquals("\"2020-01-02T03:04:05+09:00\"", json.encodeToString(serializer, value))
        val decoded = json.decodeFromString(serializer, "\"2020-01-01T18:04:05Z\"")
        assertEquals("2020-01-01T18:04:05Z", decoded.toString())
        // The two values differ in text but name one instant, so they are equal.
        assertEquals(value, decoded)
        // Unparsable text decodes without error and keeps its text.
        assertEquals("not a date", json.decodeFromString(serializer, "\"not a date\"").toString())

        val adapter = Iso8601DateTimeTypeAdapter()
        assertEquals("\"2020-01-02T03:04:05+09:00\"", adapter.toJson(value))
        // null encodes as JSON null and decodes back to null; a number where a string belongs
        // throws IllegalStateException.
        assertEquals("null", adapter.toJson(null))
        assertEquals("2020-01-01T18:04:05Z", adapter.fromJson("\"2020-01-01T18:04:05Z\"").toString())
        assertNull(adapter.fromJson("null"))
        assertThrows(IllegalStateException::class.java) { adapter.fromJson("12") }

        val parcel = Parcel.obtain()
        try {
            value.writeToParcel(parcel, 0)
            // The read position must go back to 0 before reading what was just written.
            parcel.setDataPosition(0)
            val back = Iso8601DateTime.CREATOR.createFromParcel(parcel)
            assertEquals("2020-01-02T03:04:05+09:00", back.toString())
        } finally {
            // Parcels come from a pool, so this one is recycled even when an assertion fails.
            parcel.recycle()
        }
    }
}
