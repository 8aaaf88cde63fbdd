package ev.mana.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ev.mana.core.services.FeedbackClient
import kotlinx.coroutines.launch

/** One feedback text sent through [service]; [onSubmitted] runs once it arrived, an error stays on screen. */
@Composable
fun ManaFeedbackForm(service: FeedbackClient, signedIn: Boolean, onSubmitted: () -> Unit) {
    val scope = rememberCoroutineScope()
    var message by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    var sending by remember { mutableStateOf(false) }
    Column {
        Text(
            if (signedIn) "Wird mit deinem Konto gesendet." else "Wird anonym gesendet.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Spacer(Modifier.height(8.dp))
        OutlinedTextField(
            value = message,
            onValueChange = { message = it },
            label = { Text("Dein Feedback") },
            modifier = Modifier.fillMaxWidth().height(160.dp),
        )
        error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        Spacer(Modifier.height(12.dp))
        Button(
            onClick = {
                sending = true
                scope.launch {
                    runCatching { service.send(message.trim()) }
                        .onSuccess { onSubmitted() }
                        .onFailure { error = it.message ?: "Senden fehlgeschlagen." }
                    sending = false
                }
            },
            enabled = !sending && message.isNotBlank(),
            modifier = Modifier.fillMaxWidth(),
        ) { Text("Senden") }
    }
}
