/*
 * Picks between creating and deleting the official account friendship from a single flag.
 */
package com.linecorp.caldanor.model.viewmodel

import com.linecorp.caldanor.model.OfficialAccountFriendship

private suspend fun MyInformationViewModel.receiveOAInfoSettingRequest(
    isReceiveInfo: Boolean,
): OfficialAccountFriendship =
    if (isReceiveInfo) {
        createOfficialAccountFriendship()
    } else {
        deleteOfficialAccountFriendship()
    }
