package com.linecorp.caldanor.model.viewmodel

import com.linecorp.caldanor.model.AuthorName
import kotlinx.coroutines.CancellationException

// Falls back to an empty list when loading fails.
private suspend fun PackagingViewModel.loadAuthorNameList(): List<AuthorName> {
    // Callers cannot tell a failed load from having no authors.
    return try {
        getAuthorNames()
    } catch (e: CancellationException) {
        throw e
    } catch (t: Throwable) {
        listOf()
    }
}
