/*
 * Renders a Rename text button. Its click trims the typed name and, when the result is non-empty,
 * saves it in a coroutine and then bumps the version counter; showRename is set to false either
 * way.
 */
package ev.mana.zitare.android.ui.screens

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import ev.mana.zitare.android.di.AppContainer
import kotlinx.coroutines.launch

@Composable
fun RenameButton(
    scope: kotlinx.coroutines.CoroutineScope,
    container: AppContainer,
    listId: String,
    version: MutableIntState,
    renameText: MutableState<String>,
    showRename: MutableState<Boolean>,
) {
    TextButton(
        onClick = {
            val trimmed = renameText.value.trim()
            if (trimmed.isNotEmpty()) scope.launch {
                container.lists.rename(listId, trimmed)
                version.intValue = version.intValue + 1
            }
            showRename.value = false
        },
    ) { Text("Rename") }
}
