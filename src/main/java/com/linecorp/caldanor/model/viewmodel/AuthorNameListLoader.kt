package com.linecorp.caldanor.model.viewmodel

import com.linecorp.caldanor.model.AuthorName

// Falls back to an empty list when loading fails.
private suspend fun PackagingViewModel.loadAuthorNameList(): List<AuthorName> {
    // Callers cannot tell a failed load from having no authors.
    return try {
        getAuthorNames()
    } catch (t: Throwable) {
        listOf()
    }
}
