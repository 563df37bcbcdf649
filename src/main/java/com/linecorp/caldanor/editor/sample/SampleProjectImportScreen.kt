package com.linecorp.caldanor.editor.sample

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.material.Button
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The sample import screen: a field holding a project's JSON (the one last saved by
 * [SampleOutputActivity], or one pasted in) and the button that opens it in the editor.
 */
@Composable
fun SampleProjectImportScreen(
    projectCompositionString: String?,
    onImportClick: (String) -> Unit,
) {
    var json by remember { mutableStateOf(projectCompositionString.orEmpty()) }
    Surface(modifier = Modifier.fillMaxSize()) {
        Column(modifier = Modifier.systemBarsPadding().padding(16.dp)) {
            Button(onClick = { onImportClick(json) }) {
                Text("Import")
            }
            TextField(value = json, onValueChange = { json = it }, modifier = Modifier.fillMaxWidth())
        }
    }
}
