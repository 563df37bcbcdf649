/*
 * Pairs a filter type with a float strength in two variants, adjustments and effects, and each
 * variant fixes its own category and parcels itself. Equality compares the float with compareTo, a
 * total order in which NaN equals NaN and 0.0 differs from -0.0. hashCode uses the same float
 * bits, so equal filters hash alike. The variants parcel their type differently: adjustments go
 * through writeParcelable, while effects write the type's fields inline, and each creator reads
 * back in its own format.
 */
package com.linecorp.caldanor.filter.core

import android.os.Parcel
import android.os.Parcelable
import filter.FilterCategory

/**
 * value defaults to 0, but both variants override it with their own constructor property.
 */
sealed class Filter(
    open val value: Float = 0f,
    val filterType: FilterType,
    @Suppress("CanSealedSubClassBeObject") val category: FilterCategory,
) : Parcelable {

    class Adjustment(
        val adjustmentType: FilterType.AdjustmentType, override val value: Float,
    ) : Filter(filterType = adjustmentType, category = FilterCategory.ADJUSTMENT) {

        override fun describeContents(): Int = 0

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Adjustment) return false
            return adjustmentType == other.adjustmentType && value compareTo other.value == 0
        }

        override fun hashCode(): Int = adjustmentType.hashCode() * 31 + value.hashCode()

        override fun toString(): String = "Adjustment(adjustmentType=$adjustmentType, value=$value)"

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // writeParcelable stores the class name first, which lets readParcelable pick the
            // matching singleton's creator.
            dest.writeParcelable(adjustmentType, flags)
            dest.writeFloat(value)
        }

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<Adjustment> = AdjustmentCreator()
        }

        class AdjustmentCreator : Parcelable.Creator<Adjustment> {

            /**
             * Adjustment's class loader resolves the nested type classes, and a null type fails
             * the non-null assertion.
             */
            override fun createFromParcel(parcel: Parcel) = Adjustment(
                adjustmentType = parcel.readParcelable<FilterType.AdjustmentType>(
                    Adjustment::class.java.classLoader
                )!!, value = parcel.readFloat()
            )

            override fun newArray(size: Int) = arrayOfNulls<Adjustment>(size)
        }
    }

    class Effect(
        val effectType: FilterType.EffectType, override val value: Float,
    ) : Filter(filterType = effectType, category = FilterCategory.EFFECT) {

        override fun describeContents(): Int = 0

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Effect) return false
            return effectType == other.effectType && value compareTo other.value == 0
        }

        override fun hashCode(): Int = effectType.hashCode() * 31 + value.hashCode()

        override fun toString(): String = "Effect(effectType=$effectType, value=$value)"

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // No class name is written here, so the creator must read through EffectType.CREATOR
            // in this same order before it reads the float.
            effectType.writeToParcel(dest, flags)
            dest.writeFloat(value)
        }

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<Effect> = EffectCreator()
        }

        class EffectCreator : Parcelable.Creator<Effect> {
            override fun createFromParcel(parcel: Parcel): Effect = Effect(
                effectType = FilterType.EffectType.CREATOR.createFromParcel(parcel),
                value = parcel.readFloat()
            )

            override fun newArray(size: Int): Array<out Effect?> = arrayOfNulls(size)
        }
    }
}
