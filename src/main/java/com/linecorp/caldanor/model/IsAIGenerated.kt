/*
 * Wraps a flag that says whether content was made with AI help. It parcels as one boolean and
 * offers the two choices, false then true, for pickers. toDisplayableItem pairs the flag with a
 * localized label.
 */
package com.linecorp.caldanor.model

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import app.extension.readBoolean
import app.extension.writeBoolean
import com.linecorp.caldanor.extension.KParcelable
import kotlinx.serialization.Serializable
import x9.R

/**
 * 資料類別，表示內容是否使用人工智慧生成
 * @property value true 表示使用 AI 輔助，false 表示不使用
 */
@Serializable
data class IsAIGenerated(val value: Boolean) : KParcelable {

    /**
     * Reads the single boolean that writeToParcel writes, so the two must stay in step.
     */
    constructor(source: Parcel) : this(source.readBoolean())

    /**
     * availableOptions lists false before true, so a picker built from it shows "unused" first.
     */
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<IsAIGenerated> = object : Parcelable.Creator<IsAIGenerated> {
            override fun createFromParcel(source: Parcel): IsAIGenerated = IsAIGenerated(source)

            override fun newArray(size: Int): Array<IsAIGenerated?> = arrayOfNulls(size)
        }

        /**
         * 可用的 AI 使用選項清單
         */
        val availableOptions: List<IsAIGenerated> = listOf(
            IsAIGenerated(false), // 不使用 AI
            IsAIGenerated(true),  // 使用 AI
        )
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeBoolean(value)
    }

    /**
     * 將此 AI 使用設定轉換為可顯示的項目
     * @param ctx 應用程式上下文，用於取得本地化字串
     * @return 包含本地化文字和原始值的顯示項目
     */
    fun toDisplayableItem(ctx: Context): DisplayableItem<IsAIGenerated> =
        DisplayableItem(
            if (value) {
                // For example, IsAIGenerated(true) gets the "used" label. The item also keeps this
                // instance, so a chosen label maps back to its value.
                ctx.getString(R.string.app_package_information_use_ai_used)
            } else {
                ctx.getString(R.string.app_package_information_use_ai_unused)
            },
            this,
        )
}
