package com.linecorp.caldanor.model.json

import com.linecorp.caldanor.model.ObdeNexFaceLocation

import com.google.gson.TypeAdapter

import java.util.HashMap
import timber.log.Timber

import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

internal class ObdeNexFaceLocationTypeAdapter : TypeAdapter<ObdeNexFaceLocation?>() {
    /**
     * Returns null instead of throwing on a malformed object, a non-integer coordinate or a
     * missing key, so one bad location does not fail the enclosing parse.
     */
    override fun read(input: JsonReader): ObdeNexFaceLocation? {
        if (input.peek() == JsonToken.NULL) {
            input.nextNull()
            return null
        }

        // A later duplicate of a key overwrites the earlier one. Keys other than x, y, width and
        // height are collected but never used.
        val locationMap: MutableMap<String, Int> = HashMap()
        try {
            input.beginObject()
            while (input.hasNext()) {
                val token: JsonToken = input.peek()
                if (token == JsonToken.NAME) {
                    val locationKey = input.nextName()
                    val locationValueToken: JsonToken = input.peek()
                    if (locationValueToken == JsonToken.NUMBER) {
                        // A fractional number such as 1.5 makes nextInt throw, and the catch below
                        // turns that into a null result.
                        val locationValue = input.nextInt()
                        locationMap[locationKey] = locationValue
                    } else {
                        Timber.w(
                            "Could not get proper value of the key \"$locationKey\" " +
                                " from json token. The json token type was \"$locationValueToken\"."
                        )
                        // Skipping the value keeps the reader aligned on the next name. That key
                        // then stays absent and fails the required check below.
                        input.skipValue()
                    }
                } else {
                    Timber.w(
                        "Could not get key from json token. The json token type was \"$token\".",
                    )
                    input.skipValue()
                }
            }
            input.endObject()
        } catch (e: Exception) {
            Timber.w(e, "Failed to parse face location from json.")
            return null
        }

        return try {
            // Construct a face location from the map.
            // Raise an exception if any required value cannot be found from json data.
            locationMap.run {
                val x = requireNotNull(get("x"))
                val y = requireNotNull(get("y"))
                val width = requireNotNull(get("width"))
                val height = requireNotNull(get("height"))

                ObdeNexFaceLocation(x, y, width, height)
            }
        } catch (e: Exception) {
            Timber.w(e, "Failed to parse face location. Found null value.")
            return null
        }
    }

    override fun write(out: JsonWriter, faceLocation: ObdeNexFaceLocation?) {
        if (faceLocation != null) {
            out.beginObject()
            out.name("x").value(faceLocation.x)
            out.name("y").value(faceLocation.y)
            out.name("width").value(faceLocation.width)
            out.name("height").value(faceLocation.height)
            out.endObject()
        } else {
            out.nullValue();
        }
    }
}
