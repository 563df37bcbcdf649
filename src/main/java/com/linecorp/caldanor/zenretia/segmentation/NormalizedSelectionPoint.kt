/*
 * Holds a selection point whose x and y are each checked at construction to lie in the inclusive
 * range 0 to 1, and carries it through an Android Parcel as two floats, x first then y.
 */
package com.linecorp.caldanor.zenretia.segmentation

import android.os.Parcel
import android.os.Parcelable

/**
 * 选定点的坐标，x 和 y 均标准化在 0 到 1 之间。
 */
class NormalizedSelectionPoint(val coordX: Float, val coordY: Float) : Parcelable {

    init {
        // NaN fails this check because every comparison with NaN is false; -0.0f passes because it
        // compares equal to 0.0f.
        require(coordX in 0.0f..1.0f && coordY in 0.0f..1.0f) {
            "Selection coordinates must be normalized"
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is NormalizedSelectionPoint) {
            return false
        }
        // compareTo treats -0.0f and 0.0f as different, which agrees with Float.hashCode.
        if (coordX.compareTo(other.coordX) != 0) {
            return false
        }
        return coordY.compareTo(other.coordY) == 0
    }

    override fun hashCode(): Int {
        return coordX.hashCode() * 31 + coordY.hashCode()
    }

    override fun toString(): String {
        return "NormalizedSelectionPoint(x=$coordX, y=$coordY)"
    }

    /**
     * The creator must read the floats back in this same order: x, then y.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeFloat(coordX)
        dest.writeFloat(coordY)
    }

    override fun describeContents(): Int {
        return 0
    }

    class NormalizedSelectionPointCreator : Parcelable.Creator<NormalizedSelectionPoint> {
        override fun createFromParcel(parcel: Parcel): NormalizedSelectionPoint {
            val x = parcel.readFloat()
            val y = parcel.readFloat()
            // Going through the constructor applies the range check again to values read from the
            // parcel.
            return NormalizedSelectionPoint(x, y)
        }

        override fun newArray(size: Int): Array<NormalizedSelectionPoint?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NormalizedSelectionPoint> = NormalizedSelectionPointCreator()
    }
}
