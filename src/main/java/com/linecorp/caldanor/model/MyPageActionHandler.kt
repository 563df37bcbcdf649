/*
 * Declares the callbacks for user actions on the my page screen. loadNextPackagePage takes the
 * paging key, and the item callbacks take an item id.
 */
package com.linecorp.caldanor.model

interface MyPageActionHandler {
    fun handleEmptyScreenAction(userStatus: UserStatus)
    fun loadNextPackagePage(nextKey: Long)
    fun refreshPackageList()
    fun reloadBaseData()
    fun showAppReviewDialog()
    fun onItemClick(itemId: Long)
    fun onItemDeletionCanceled(itemId: Long)
    fun onItemDeletionConfirmed(itemId: Long)
    fun onSubmittedPullToRefresh()
    fun onSubmittedEmptyRefresh()
    fun onSubmittedSwipeToDelete()
}
