/*
 * Renders a scrollable form for proposing a quote and sends the result either to the server or to
 * a local queue. Every field lives in remembered Compose state inside SubmitScreen, and shared
 * text arriving through IntentBus is copied into the quote field once, then cleared on the bus. On
 * submit the fields are packed into a QuoteDraft, and a coroutine chooses the path from the auth
 * status: not being signed in, or a failed API call, both end in container.submitQueue, while a
 * successful call reports the returned slug. On every path the form is reset and a banner reports
 * the outcome.
 */
package ev.mana.zitare.android.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import ev.mana.core.auth.AuthStatus
import ev.mana.zitare.android.data.IntentBus
import ev.mana.zitare.android.data.QuoteDraft
import ev.mana.zitare.android.ui.components.Chip
import ev.mana.zitare.android.ui.components.ChipFlow
import ev.mana.zitare.android.ui.components.SectionLabel

import kotlinx.coroutines.launch

/**
 * Zitat-Einreichung. Prefills from shared text delivered via IntentBus.
 * Not signed in -> drafts are queued locally.
 */
private val LANGUAGES = listOf("de" to "Deutsch", "en" to "English", "fr" to "Français", "es" to "Español", "it" to "Italiano")
/**
 * Pairs of stored code and German chip label. Only the code reaches QuoteDraft.sourceKind, and the
 * list order is the chip order on screen.
 */
private val SOURCE_KINDS = listOf("book" to "Buch", "article" to "Artikel", "talk" to "Vortrag", "film" to "Film", "other" to "Andere")

/**
 * A null onCancel hides the cancel button, so the screen can also be shown where there is nothing
 * to go back to.
 */
@Composable
fun SubmitScreen(onCancel: (() -> Unit)? = null) {
    val container = container()
    val scope = rememberCoroutineScope()
    // The submit coroutine reads this delegate when it runs, so the branch follows the status at
    // that moment rather than at the last composition.
    val authStatus by container.auth.status.collectAsState()

    var text by remember { mutableStateOf("") }
    var language by remember { mutableStateOf("de") }
    var authorName by remember { mutableStateOf("") }
    var hasSource by remember { mutableStateOf(false) }
    var sourceTitle by remember { mutableStateOf("") }
    // Null means no kind is chosen. The chips below toggle between null and one code.
    var sourceKind by remember { mutableStateOf<String?>(null) }
    var sourceYear by remember { mutableStateOf("") }
    var acceptedTos by remember { mutableStateOf(false) }
    var banner by remember { mutableStateOf<String?>(null) }
    // Set from the tap until the draft is sent or queued, so a second tap submits nothing.
    var submitting by remember { mutableStateOf(false) }

    // Prefill from a share intent, then clear so it isn't re-applied on recomposition.
    val sharedText by IntentBus.sharedText.collectAsState()
    // Keyed on the value, so clearing the bus restarts the effect with null, which does nothing.
    // Each shared text is therefore applied exactly once.
    LaunchedEffect(sharedText) {
        sharedText?.let { text = it; IntentBus.sharedText.value = null }
    }

    val trimmed = text.trim()
    // Length is checked after trimming: "  Hallo Welt  " counts as 10 and passes, while 9 visible
    // characters fail. The author is required here even though the draft would map a blank author
    // to null.
    val canSubmit = trimmed.length in 10..1000 && authorName.isNotBlank() && acceptedTos

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(20.dp),
    ) {
        if (onCancel != null) {
            TextButton(onClick = onCancel) { Text("Abbrechen", color = MaterialTheme.colorScheme.primary) }
        }
        Text("Zitat vorschlagen", style = MaterialTheme.typography.headlineMedium, color = MaterialTheme.colorScheme.primary)
        Spacer(Modifier.height(16.dp))

        SectionLabel("Zitat")
        Spacer(Modifier.height(6.dp))
        // The field does not cap input. Past 1000 trimmed characters the counter still updates and
        // only the button turns disabled.
        OutlinedTextField(
            value = text,
            onValueChange = { text = it },
            modifier = Modifier.fillMaxWidth().height(140.dp),
            supportingText = { Text("${trimmed.length}/1000") },
        )

        Spacer(Modifier.height(8.dp))
        ChipFlow {
            LANGUAGES.forEach { (code, label) ->
                Chip(label, selected = language == code, onClick = { language = code })
            }
        }

        Spacer(Modifier.height(16.dp))
        SectionLabel("Wer hat das gesagt?")
        Spacer(Modifier.height(6.dp))
        OutlinedTextField(value = authorName, onValueChange = { authorName = it }, modifier = Modifier.fillMaxWidth(), label = { Text("z. B. Marie Curie") }, singleLine = true)

        Spacer(Modifier.height(16.dp))
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text("Quelle angeben", style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
            Switch(checked = hasSource, onCheckedChange = { hasSource = it })
        }
        // Turning the switch off hides the source fields but keeps their values. The draft ignores
        // them while hasSource is false.
        if (hasSource) {
            Spacer(Modifier.height(8.dp))
            OutlinedTextField(value = sourceTitle, onValueChange = { sourceTitle = it }, modifier = Modifier.fillMaxWidth(), label = { Text("Titel, z. B. „Zeitgeist“") }, singleLine = true)
            Spacer(Modifier.height(8.dp))
            // Tapping the selected chip clears the kind, so a source can be sent without one.
            ChipFlow {
                SOURCE_KINDS.forEach { (kind, label) ->
                    Chip(label, selected = sourceKind == kind, onClick = { sourceKind = if (sourceKind == kind) null else kind })
                }
            }
            Spacer(Modifier.height(8.dp))
            // Non-digits are stripped as typed. In the draft, toIntOrNull turns an empty field, or
            // a digit string too large for Int, into null.
            OutlinedTextField(
                value = sourceYear,
                onValueChange = { sourceYear = it.filter(Char::isDigit) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Jahr, z. B. 1999") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true,
            )
        }

        Spacer(Modifier.height(16.dp))
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text("Lizenz CC-BY-SA-4.0", style = MaterialTheme.typography.titleMedium)
                Text(
                    "Mit dem Einreichen veröffentlichst du das Zitat unter CC-BY-SA-4.0.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // The license switch is part of canSubmit, so the button stays disabled until it is
            // on.
            Switch(checked = acceptedTos, onCheckedChange = { acceptedTos = it })
        }

        // The banner stays visible until the next submission replaces it. Nothing clears it back
        // to null.
        banner?.let {
            Spacer(Modifier.height(12.dp))
            Surface(modifier = Modifier.fillMaxWidth(), color = MaterialTheme.colorScheme.surfaceVariant) {
                Text(it, modifier = Modifier.padding(12.dp), style = MaterialTheme.typography.bodyMedium)
            }
        }

        Spacer(Modifier.height(20.dp))
        // The draft uses values captured at the tap. acceptedTos is hard-coded true because the
        // button is only enabled when the switch is on.
        Button(
            onClick = {
                if (submitting) return@Button
                submitting = true
                val draft = QuoteDraft(
                    text = trimmed,
                    language = language,
                    authorName = authorName.trim().ifBlank { null },
                    sourceTitle = if (hasSource) sourceTitle.trim().ifBlank { null } else null,
                    sourceKind = if (hasSource) sourceKind else null,
                    sourceYear = if (hasSource) sourceYear.toIntOrNull() else null,
                    acceptedTos = true,
                )
                scope.launch {
                    // Without sign-in nothing is sent. The draft waits in the queue and the banner
                    // says it will be submitted on sign-in.
                    if (authStatus !is AuthStatus.SignedIn) {
                        container.submitQueue.enqueue(draft)
                        banner = "Gespeichert — wird beim Anmelden eingereicht."
                    } else {
                        // Any exception from submit becomes a failure, and the draft is queued
                        // rather than dropped. The banner then reports it as saved offline.
                        val result = runCatching { container.api.submit(draft) }
                        banner = result.fold(
                            onSuccess = { "Eingereicht — wartet auf Moderation (${it.slug})" },
                            onFailure = {
                                container.submitQueue.enqueue(draft)
                                "Offline gespeichert — wird automatisch nachgereicht."
                            },
                        )
                    }
                    // Runs after every path. Language and the source switch are deliberately kept,
                    // so the next quote starts with the same choices.
                    text = ""; authorName = ""; sourceTitle = ""; sourceYear = ""
                    sourceKind = null; acceptedTos = false
                    // Clearing the flag re-enables the guard, but the button stays disabled
                    // because the emptied fields fail canSubmit.
                    submitting = false
                }
            },
            enabled = canSubmit && !submitting,
            modifier = Modifier.fillMaxWidth(),
        ) { Text("Vorschlagen") }
        Spacer(Modifier.height(24.dp))
    }
}
