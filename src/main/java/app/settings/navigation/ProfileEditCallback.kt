/*
 * Three events a host handles: adding a language from a given list, editing one author name, and
 * going back.
 */
package app.settings.navigation

import app.imageutil.WithLanguageName
import com.linecorp.caldanor.model.AuthorName
import com.linecorp.caldanor.model.Language

interface ProfileEditCallback {
    fun onAddNewLanguage(from: List<Language>)
    fun onEditAuthorName(authorNameToEdit: WithLanguageName<AuthorName>)
    fun onBack()
}
