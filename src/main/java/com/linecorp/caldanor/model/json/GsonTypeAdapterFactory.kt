/*
 * Routes Gson to this package's custom adapters. Once the shared factory is registered on a Gson
 * builder, Gson asks it for an adapter per type. It returns a new adapter when the raw class
 * matches one of eleven model types, or null so Gson falls back to its own handling. Matching is
 * by exact raw class, so a subclass or a different class never selects one of these adapters.
 */
package com.linecorp.caldanor.model.json

import com.linecorp.caldanor.model.CombinationParticipation
import com.linecorp.caldanor.model.ObdeNexFaceLocation
import com.linecorp.caldanor.model.HasRevenueShare
import com.linecorp.caldanor.model.IsAIGenerated
import com.linecorp.caldanor.model.IsAutoRelease
import com.linecorp.caldanor.model.IsShowCasedOption
import com.linecorp.caldanor.model.Iso8601DateTime
import com.linecorp.caldanor.model.StickerType
import com.linecorp.caldanor.model.SubscriptionParticipationOption
import com.linecorp.caldanor.model.UsePhotoOption

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory

import com.google.gson.reflect.TypeToken

class GsonTypeAdapterFactory {
    companion object {
        @Suppress("UNCHECKED_CAST")
        val instance: TypeAdapterFactory = object : TypeAdapterFactory {
            // Each call builds a fresh adapter instance. The as? cast to TypeAdapter<T> succeeds
            // at runtime because generics are erased, and the rawType check is what ties T to the
            // adapter's type.
            override fun <T> create(gson: Gson?, type: TypeToken<T>): TypeAdapter<T>? =
                when {
                    type.rawType == Iso8601DateTime::class.java ->
                        Iso8601DateTimeTypeAdapter() as? TypeAdapter<T>

                    type.rawType == ObdeNexFaceLocation::class.java ->
                        ObdeNexFaceLocationTypeAdapter() as? TypeAdapter<T>

                    type.rawType == IsShowCasedOption::class.java ->
                        IsShowCasedOptionTypeAdapter() as? TypeAdapter<T>

                    type.rawType == UsePhotoOption::class.java ->
                        UsePhotoOptionTypeAdapter() as? TypeAdapter<T>

                    type.rawType == SubscriptionParticipationOption::class.java ->
                        SubscriptionParticipationOptionTypeAdapter() as? TypeAdapter<T>

                    type.rawType == HasRevenueShare::class.java ->
                        HasRevenueShareTypeAdapter() as? TypeAdapter<T>

                    type.rawType == IsAutoRelease::class.java ->
                        IsAutoReleaseTypeAdapter() as? TypeAdapter<T>

                    type.rawType == IsAIGenerated::class.java ->
                        IsAIGeneratedTypeAdapter() as? TypeAdapter<T>

                    // Every JsonNullBox type, whatever its element type, gets a
                    // NullBoxAdapter<Any>. The element type is not consulted, because the adapter
                    // chooses the value's kind from the JSON token it meets.
                    type.rawType == JsonNullBox::class.java ->
                        NullBoxAdapter<Any>() as? TypeAdapter<T>

                    type.rawType == StickerType::class.java ->
                        StickerTypeAdapter() as? TypeAdapter<T>

                    type.rawType == CombinationParticipation::class.java ->
                        CombinationParticipationTypeAdapter() as? TypeAdapter<T>

                    else -> null
                }
        }
    }
}
