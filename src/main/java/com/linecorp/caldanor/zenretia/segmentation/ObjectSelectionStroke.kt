/*
 * Wraps a non-empty, ordered list of normalized points as one stroke and flattens it into a Parcel
 * as a point count followed by each point's two floats. Reading uses the same layout and rebuilds
 * each point with the point creator. Equality and hash delegate to the list, so two strokes are
 * equal only when their points match in the same order.
 */
package com.linecorp.caldanor.zenretia.segmentation

import android.os.Parcel
import android.os.Parcelable

/**
 * List of [NormalizedSelectionPoint] forming a single selection stroke.
 * A stroke must contain at least one point.
 */
class ObjectSelectionStroke(val points: List<NormalizedSelectionPoint>) : Parcelable {

    init {
        // This check also applies when a stroke is read from a parcel, so a stored count of 0
        // throws.
        require(points.isNotEmpty()) { "A selection stroke must contain at least one point" }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is ObjectSelectionStroke) {
            return false
        }
        return points == other.points
    }

    override fun hashCode(): Int {
        return points.hashCode()
    }

    override fun toString(): String {
        return "ObjectSelectionStroke(points=$points)"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The reader needs the count first to know how many points follow. For example, three
        // points are written as the int 3 and then six floats.
        dest.writeInt(points.size)
        points.forEach { point ->
            point.writeToParcel(dest, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    class ObjectSelectionStrokeCreator : Parcelable.Creator<ObjectSelectionStroke> {
        override fun createFromParcel(source: Parcel): ObjectSelectionStroke {
            val size = source.readInt()
            // Sizes the list from the count. A negative count makes the ArrayList constructor
            // throw IllegalArgumentException.
            val coords: MutableList<NormalizedSelectionPoint> = ArrayList(size)
            for (i in 0 until size) {
                // Each point is read with the point creator, so every point goes through the 0 to
                // 1 check again.
                val coord = NormalizedSelectionPoint.CREATOR.createFromParcel(source)
                coords.add(coord)
            }
            return ObjectSelectionStroke(coords)
        }

        override fun newArray(i: Int): Array<ObjectSelectionStroke?> {
            return arrayOfNulls(i)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ObjectSelectionStroke> = ObjectSelectionStrokeCreator()
    }
}
