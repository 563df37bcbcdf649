/*
 * Marks an object that holds a replaceable, nullable ViewStateStore.
 */
package com.linecorp.caldanor.model.viewmodel

interface ViewStateOwner {
    var viewStateStore: ViewStateStore?
}
