/*
 * Suspends on getOfficialAccountFriendship and returns its result unchanged, with no async
 * wrapping.
 */
package com.linecorp.caldanor.model.viewmodel

import com.linecorp.caldanor.model.OfficialAccountFriendship

internal suspend fun MyInformationViewModel.officialAccountFriendshipDeferred(): OfficialAccountFriendship {
    return getOfficialAccountFriendship()
}
