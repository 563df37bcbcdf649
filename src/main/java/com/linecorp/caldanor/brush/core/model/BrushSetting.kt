/*
 * Describes brush settings as a closed hierarchy of immutable, parcelable values: an eraser that
 * has only a size, and colored brushes (solid circle, soft circle with hardness, image) that add a
 * color. Changes go through with-methods that return modified copies, so an instance never changes
 * after it is built. Each class writes its fields to a Parcel in a fixed order, and its CREATOR
 * reads them back in that same order, so adding a field means changing both methods together.
 */
package com.linecorp.caldanor.brush.core.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Sealed, so all direct subtypes must live in this package and module, and a when over a
 * BrushSetting can be exhaustive without an else branch.
 */
sealed interface BrushSetting : Parcelable {
    val sizePx: Float

    /**
     * Returns a new setting of the same concrete type with only the size changed, and leaves the
     * receiver as it was.
     */
    fun withSize(sizePx: Float): BrushSetting

    data class Eraser(
        override val sizePx: Float
    ) : BrushSetting {
        override fun withSize(sizePx: Float): BrushSetting {
            return copy(sizePx = sizePx)
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeFloat(sizePx)
        }

        /**
         * Named CREATOR so Android's Parcelable machinery finds it as a static field. It must read
         * exactly the single float that writeToParcel writes.
         */
        companion object CREATOR : Parcelable.Creator<Eraser> {
            override fun createFromParcel(parcel: Parcel): Eraser {
                val sizePx = parcel.readFloat()
                return Eraser(sizePx)
            }

            override fun newArray(size: Int): Array<Eraser?> {
                return arrayOfNulls(size)
            }
        }
    }

    sealed interface Colored : BrushSetting {
        val color: Int

        /**
         * Returns BrushSetting rather than Colored, so a caller that needs the color again must
         * cast or match on the result.
         */
        fun withColor(color: Int): BrushSetting

        data class SolidCircle(
            override val sizePx: Float,
            override val color: Int
        ) : Colored {
            override fun withColor(color: Int): BrushSetting {
                return copy(color = color)
            }

            override fun withSize(sizePx: Float): BrushSetting {
                return copy(sizePx = sizePx)
            }

            override fun describeContents(): Int {
                return 0
            }

            /**
             * Size is written first and color second, and createFromParcel reads them in this
             * exact order because a Parcel has no field names. Swapping the order would read the
             * color's bits as the size.
             */
            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeFloat(sizePx)
                dest.writeInt(color)
            }

            companion object CREATOR : Parcelable.Creator<SolidCircle> {
                override fun createFromParcel(parcel: Parcel): SolidCircle {
                    val sizePx = parcel.readFloat()
                    val color = parcel.readInt()
                    return SolidCircle(sizePx, color)
                }

                override fun newArray(size: Int): Array<SolidCircle?> {
                    return arrayOfNulls(size)
                }
            }
        }

        data class SoftCircle(
            override val sizePx: Float,
            override val color: Int,
            val hardness: Float
        ) : Colored {
            override fun withColor(color: Int): BrushSetting {
                return copy(color = color)
            }

            override fun withSize(sizePx: Float): BrushSetting {
                return copy(sizePx = sizePx)
            }

            /**
             * Unlike withColor and withSize, this returns SoftCircle, so the result can be used as
             * a SoftCircle without a cast.
             */
            fun withHardness(hardness: Float): SoftCircle {
                return copy(hardness = hardness)
            }

            override fun describeContents(): Int {
                return 0
            }

            /**
             * Hardness comes last, after the same size and color pair the other colored brushes
             * write, so its read in createFromParcel must stay third.
             */
            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeFloat(sizePx)
                dest.writeInt(color)
                dest.writeFloat(hardness)
            }

            companion object CREATOR : Parcelable.Creator<SoftCircle> {
                override fun createFromParcel(parcel: Parcel): SoftCircle {
                    val sizePx = parcel.readFloat()
                    val color = parcel.readInt()
                    val hardness = parcel.readFloat()
                    return SoftCircle(sizePx, color, hardness)
                }

                override fun newArray(size: Int): Array<SoftCircle?> {
                    return arrayOfNulls(size)
                }
            }
        }

        /**
         * Has the same fields and parcel layout as SolidCircle. Because it is a separate data
         * class, a SolidCircle and an Image with equal fields are still not equal and can be told
         * apart by type.
         */
        data class Image(
            override val sizePx: Float,
            override val color: Int
        ) : Colored {
            override fun withColor(color: Int): BrushSetting {
                return copy(color = color)
            }

            override fun withSize(sizePx: Float): BrushSetting {
                return copy(sizePx = sizePx)
            }

            override fun describeContents(): Int {
                return 0
            }

            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeFloat(sizePx)
                dest.writeInt(color)
            }

            companion object CREATOR : Parcelable.Creator<Image> {
                override fun createFromParcel(parcel: Parcel): Image {
                    val sizePx = parcel.readFloat()
                    val color = parcel.readInt()
                    return Image(sizePx, color)
                }

                override fun newArray(size: Int): Array<Image?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
