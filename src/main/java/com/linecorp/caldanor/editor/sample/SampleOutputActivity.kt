/*
 * Shows a text string passed in through an Intent extra and lets the user copy it to the clipboard
 * or save it in the app's private shared preferences. Callers build the Intent with createIntent.
 * onCreate reads the extra back under the same private key and renders a scrolling Compose column:
 * a Copy button, a Save button, then the selectable text. Save writes to the same preferences file
 * and key that SampleProjectImportActivity reads at startup, so a saved string becomes the text
 * that screen offers to import.
 */
package com.linecorp.caldanor.editor.sample

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast

import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import androidx.core.content.edit

class SampleOutputActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing extra becomes an empty string, so copy, save and display all run with empty
        // text instead of null.
        val composition = intent.getStringExtra(KEY_OUTPUT_STRING).orEmpty()

        setContent {
            Surface {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .verticalScroll(rememberScrollState())
                        .padding(16.dp),
                ) {
                    // Read during composition, where CompositionLocal values are available; the
                    // click lambda below captures the instance.
                    val clipboardManager = LocalClipboardManager.current

                    Button(onClick = {
                        clipboardManager.setText(AnnotatedString(composition))
                        Toast.makeText(this@SampleOutputActivity, "Copied", Toast.LENGTH_SHORT).show()
                    }) {
                        Text("Copy")
                    }

                    Button(onClick = {
                        getSharedPreferences("SAMPLE_OUTPUT_SHARED_PREF", MODE_PRIVATE).edit {
                            // Replaces any earlier saved string, so only the most recent save is
                            // kept.
                            putString("KEY_SAMPLE_OUTPUT_PROJECT_STRING", composition)
                        }
                        Toast.makeText(this@SampleOutputActivity, "Saved", Toast.LENGTH_SHORT).show()
                    }) {
                        Text("Save")
                    }

                    SelectionContainer {
                        Text(composition)
                    }
                }
            }
        }
    }

    companion object {
        private const val KEY_OUTPUT_STRING = "KEY_OUTPUT_STRING"

        /**
         * The key is private, so the extra written here is what onCreate reads back under
         * KEY_OUTPUT_STRING.
         */
        fun createIntent(output: String, context: Context): Intent {
            return Intent(context, SampleOutputActivity::class.java).apply {
                putExtra(KEY_OUTPUT_STRING, output)
            }
        }
    }
}
