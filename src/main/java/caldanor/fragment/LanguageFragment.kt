/*
 * Shows a Compose language list built from a Language list passed in the fragment arguments. When
 * a language is clicked, it is handed to the target fragment before this fragment pops itself.
 * newInstance stores the list under "languageList", and onCreateView reads it back. The result
 * goes through targetFragment.onActivityResult with the "resultLanguage" extra, so a caller that
 * wants the value must set a target fragment and request code. Otherwise only a log line is
 * written.
 */
package caldanor.fragment

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import app.sticker.screen.LanguagesScreen
import com.linecorp.caldanor.model.Language
import logging.Logger2
import kotlinx.collections.immutable.toImmutableList
import kotlinx.collections.immutable.persistentListOf

class LanguageFragment() : Fragment() {

    companion object {
        fun newInstance(languages: ArrayList<Language>): LanguageFragment {
            val fragment = LanguageFragment()
            val args = Bundle()
            args.putParcelableArrayList("languageList", languages)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Missing arguments or a missing list fall back to an empty list instead of failing.
        val languages = arguments?.let {
            // From API 33 the typed getParcelableArrayList overload is used. Older versions fall
            // back to the deprecated untyped one.
            if (Build.VERSION.SDK_INT < 33) {
                @Suppress("DEPRECATION")
                it.getParcelableArrayList<Language>("languageList")
            } else {
                it.getParcelableArrayList("languageList", Language::class.java)
            }
        }?.let { it.toImmutableList() } ?: persistentListOf()

        return ComposeView(requireContext()).apply {
            // The composition is disposed when the fragment's view tree lifecycle is destroyed,
            // not when the fragment itself is destroyed.
            setViewCompositionStrategy(androidx.compose.ui.platform.ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                LanguagesScreen(
                    languageList = languages,
                    onBackButtonClick = { closeFragment() },
                    onLanguageItemClick = { onLanguageSelected(it) }
                )
            }
        }
    }

    /**
     * The back button pops without sending any result to the target fragment.
     */
    private fun closeFragment() {
        parentFragmentManager.popBackStack()
    }

    private fun onLanguageSelected(language: Language) {
        // The result is delivered through a direct, synchronous onActivityResult call, so the
        // target already has the language when the back stack pops.
        setResultLanguage(language)
        parentFragmentManager.popBackStack()
    }

    private fun setResultLanguage(language: Language) {
        // With no target fragment, the selection is only logged, but onLanguageSelected still pops
        // the fragment.
        targetFragment?.run {
            val intent = Intent().also { it.putExtra("resultLanguage", language) }
            onActivityResult(
                this@LanguageFragment.targetRequestCode,
                Activity.RESULT_OK,
                intent
            )
        } ?: Logger2.i("If you want to retrieve data, you should set targetFragment.")
    }
}
