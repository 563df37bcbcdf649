/*
 * Holds the settings for a text input screen, such as its texts, length limits, input type and
 * checks, and can be sent either through kotlinx serialization or as an Android Parcelable. The
 * Parcelable path is written by hand: writeToParcel puts the fields into the parcel in a fixed
 * order, and the CREATOR reads them back in that same order to rebuild the object.
 */
package com.linecorp.caldanor.model

import android.os.Parcel
import android.os.Parcelable
import android.text.InputType
import kotlinx.serialization.Serializable

/**
 * 用戶輸入配置類
 * 定義文字輸入頁面的所有屬性
 */
@Serializable
data class InputConfig(
    val title: String,                                    // 輸入框標題
    val guidanceText: String,                            // 指導文字
    val initialText: String,                             // 初始文字
    val hintText: String,                                // 提示文字
    val checkFullWidth: Boolean,                         // 是否檢查全角字符
    val inputType: Int = InputType.TYPE_CLASS_TEXT,      // 輸入類型，預設為一般文字
    val maxCharacter: Int = 100,                        // 最大字元數，預設100字
    val minCharacter: Int = 0,                          // 最小字元數，預設0字
    val allowEmpty: Boolean = true,                     // 是否允許空值，預設允許
    val isEmail: Boolean = false                        // 是否為電子郵件格式，預設否
) : Parcelable {
    /**
     * Parcelable 實作
     */
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<InputConfig> {
            override fun createFromParcel(parcel: Parcel): InputConfig {
                // Reads must follow the order of writeToParcel exactly, or values land in the
                // wrong fields. The non-null assertions hold because only non-null String
                // properties are written.
                return InputConfig(
                    title = parcel.readString()!!,
                    guidanceText = parcel.readString()!!,
                    initialText = parcel.readString()!!,
                    hintText = parcel.readString()!!,
                    checkFullWidth = parcel.readInt() != 0,
                    inputType = parcel.readInt(),
                    maxCharacter = parcel.readInt(),
                    minCharacter = parcel.readInt(),
                    allowEmpty = parcel.readInt() != 0,
                    isEmail = parcel.readInt() != 0
                )
            }
            // Returns an array of the requested size with every slot null.
            override fun newArray(size: Int): Array<InputConfig?> = arrayOfNulls(size)
        }
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(guidanceText)
        parcel.writeString(initialText)
        parcel.writeString(hintText)
        // Booleans are stored as 1 or 0. On reading, any nonzero int becomes true.
        parcel.writeInt(if (checkFullWidth) 1 else 0)
        parcel.writeInt(inputType)
        parcel.writeInt(maxCharacter)
        parcel.writeInt(minCharacter)
        parcel.writeInt(if (allowEmpty) 1 else 0)
        parcel.writeInt(if (isEmail) 1 else 0)
    }
}
