/*
 * Lays out the Konto screen's body from state the caller owns. The queue, the status message and
 * the retry counter arrive as mutable holders. This composable only reads them, while
 * deleteQueueItemEffect and flushQueueEffect, launched in the caller's scope, receive the
 * container and the holders to act on. The pending block appears only while the queue is
 * non-empty, but the status message and the submit button are independent of it.
 */
package ev.mana.zitare.android.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ev.mana.zitare.android.data.QueuedSubmission
import ev.mana.zitare.android.di.AppContainer
import ev.mana.zitare.android.ui.components.SectionLabel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Konto's body: settings rows, the pending submissions (delete one, flush all) and Einreichen. */
@Composable
internal fun AccountScreenContent(
    onSubmit: () -> Unit,
    signedIn: Boolean,
    queue: MutableState<List<QueuedSubmission>>,
    scope: CoroutineScope,
    container: AppContainer,
    submitRetryTrigger: MutableIntState,
    queueStatusMessage: MutableState<String?>,
    onManage: () -> Unit,
    onFeedback: () -> Unit,
    onTheme: () -> Unit,
    onAbout: () -> Unit,
) {
    Column(Modifier.fillMaxWidth()) {
        AccountSettingsRows(onManage, signedIn, onTheme, onFeedback, onAbout)
        if (queue.value.isNotEmpty()) {
            Spacer(Modifier.height(16.dp))
            SectionLabel("Vorgemerkt (${queue.value.size})")
            // A delete passes the item's position in the list as rendered, not an identifier.
            queue.value.forEachIndexed { index, item ->
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    // The draft text is cut at two lines, and the weight keeps the delete button
                    // visible whatever the text length.
                    Text(item.draft.text, Modifier.weight(1f), maxLines = 2, style = MaterialTheme.typography.bodyMedium)
                    // The effect runs in the caller's coroutine scope, so it is not cancelled by
                    // recomposition, only when that scope ends.
                    IconButton(onClick = { scope.launch { deleteQueueItemEffect(container, index, submitRetryTrigger) } }) {
                        Icon(Icons.Filled.Delete, contentDescription = "Entfernen")
                    }
                }
            }
            // Flushes the whole queue at once; the outcome is reported through queueStatusMessage.
            OutlinedButton(
                onClick = { scope.launch { flushQueueEffect(container, submitRetryTrigger, queueStatusMessage) } },
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Jetzt nachreichen") }
        }
        // This sits outside the queue block, so the result of the last flush stays visible after
        // the queue has drained.
        queueStatusMessage.value?.let { Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant) }
        Spacer(Modifier.height(16.dp))
        Button(onClick = onSubmit, modifier = Modifier.fillMaxWidth()) { Text("Zitat vorschlagen") }
    }
}
