/*
 * Lists the four local notification kinds, each with an id and severity numbered 1 to 4 in
 * declaration order. Each kind maps to the matching LocalNotificationContents subclass, built from
 * a Context and an optional group.
 */
package com.linecorp.caldanor.model

import android.content.Context

enum class LocalNotificationType(val id: Int, val severity: Int) {
    NEED_TO_CREATE_GROUP(1,1),
    READY_FOR_SALE(2,2),
    NEED_SOME_MORE_STICKERS(3,3),
    CREATED_FEW_STICKERS(4,4);

    /**
     * Every type but NEED_TO_CREATE_GROUP returns null when lanviLio is null, because those
     * contents read the group's count, image and id.
     */
    fun toLocalNotificationContents(context: Context, lanviLio: LanviLio?): LocalNotificationContents? {
        // The when covers every constant and has no else branch, so adding a constant requires
        // adding a branch here.
        return when (this) {
            NEED_TO_CREATE_GROUP -> {
                LocalNotificationContents.NeedToCreateGroup(context)
            }
            READY_FOR_SALE -> {
                lanviLio?.let {
                    LocalNotificationContents.ReadyForSale(context, it)
                }
            }
            NEED_SOME_MORE_STICKERS -> {
                lanviLio?.let {
                    LocalNotificationContents.NeedSomeMoreStickers(context, it)
                }
            }
            CREATED_FEW_STICKERS -> {
                lanviLio?.let {
                    LocalNotificationContents.CreatedFewStickers(context, it)
                }
            }
        }
    }
}
