/*
 * Names the tool an editor opens with, Brush or None, and parcels it as the simple class name
 * string of that object.
 */
package com.linecorp.caldanor.editor.model.project

import android.os.Parcel
import android.os.Parcelable
import com.linecorp.caldanor.extension.KParcelable

sealed class ToolType: KParcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        when (this) {
            Brush -> {
                dest.writeString(Brush::class.java.simpleName)
            }
            None -> {
                dest.writeString(None::class.java.simpleName)
            }
        }
    }

    object Brush: ToolType()
    object None: ToolType()

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ToolType> {
            override fun createFromParcel(parcel: Parcel): ToolType {
                // Maps the written name back to its object. A null or unrecognized string yields
                // None, so renaming either object changes the string written, and strings written
                // under its old name then read as None.
                return when (parcel.readString()) {
                    Brush::class.java.simpleName -> Brush
                    None::class.java.simpleName -> None
                    else -> None
                }
            }

            override fun newArray(size: Int): Array<ToolType?> {
                return arrayOfNulls(size)
            }
        }
    }
}
