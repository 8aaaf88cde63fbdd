/*
 * Composable screens for the account area: an account hub, an account-management page with sign-in
 * or profile and history, appearance settings, an about page and a feedback form. Each screen gets
 * its services from container() and reads sign-in state from container.auth.status, so it
 * recomposes whenever authentication changes. State lives in remembered holders local to each
 * screen. Network and storage work runs in coroutines from rememberCoroutineScope or in
 * LaunchedEffect, and its results are written back into those holders to drive the UI.
 * AccountScreen hands its holders to AccountScreenContent inside the shared ManaAccountScreen
 * shell.
 */
package ev.mana.zitare.android.ui.screens

import androidx.compose.foundation.layout.Column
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
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp

import ev.mana.core.auth.AuthStatus
import ev.mana.tokens.ManaTheme
import ev.mana.ui.ManaAccountScreen
import ev.mana.ui.ManaFeedbackForm
import ev.mana.ui.ManaThemeGallery
import ev.mana.ui.ManaTopBar
import ev.mana.zitare.android.data.AppearanceStore
import ev.mana.zitare.android.data.MyContribution
import ev.mana.zitare.android.data.MyProfile
import ev.mana.zitare.android.data.QueuedSubmission
import ev.mana.zitare.android.data.ReaderScale
import ev.mana.zitare.android.data.ThemeMode
import ev.mana.zitare.android.mana.ManaTransparencySection
import ev.mana.zitare.android.ui.components.Chip
import ev.mana.zitare.android.ui.components.ChipFlow
import ev.mana.zitare.android.ui.components.SectionLabel

import kotlinx.coroutines.launch

@Composable
fun AccountScreen(
    onBack: () -> Unit,
    onSubmit: () -> Unit,
    onManage: () -> Unit = {},
    onFeedback: () -> Unit = {},
    onAbout: () -> Unit = {},
    onTheme: () -> Unit = {},
) {
    // Every screen here that needs services resolves the same container() at the start of
    // composition and reaches auth, queue, API and appearance through it.
    val container = container()
    val scope = rememberCoroutineScope()
    // Collecting the auth StateFlow as state makes this composable recompose on each status
    // change, so signedIn always matches the latest emission.
    val authStatus = container.auth.status.collectAsState().value
    val signedIn = authStatus is AuthStatus.SignedIn
    // These are passed down as state holders rather than values, so AccountScreenContent can
    // change them. Incrementing submitRetryTrigger there reruns the queue load below.
    val queue = remember { mutableStateOf<List<QueuedSubmission>>(emptyList()) }
    // Only changes to this counter matter, because it serves only as an effect key: going from 0
    // to 1 restarts the queue load even though the queue list itself is unchanged.
    val retryToken = remember { mutableIntStateOf(0) }
    val statusMessage = remember { mutableStateOf<String?>(null) }

    // Keyed on both values, so it runs on first composition, after each retry increment and
    // whenever sign-in flips. A new key cancels the running load. The pending() result replaces
    // the whole list rather than merging into it.
    LaunchedEffect(retryToken.value, signedIn) {
        queue.value = container.submitQueue.pending()
    }

    // The shared shell draws the auth and avatar parts; the content lambda adds this app's own
    // section with the queue, links and status message.
    ManaAccountScreen(
        auth = container.auth,
        avatarStore = container.avatarStore,
        onBack = onBack,
        onManage = onManage,
        content = {
            AccountScreenContent(
                onSubmit = onSubmit,
                signedIn = signedIn,
                queue = queue,
                scope = scope,
                container = container,
                submitRetryTrigger = retryToken,
                queueStatusMessage = statusMessage,
                onManage = onManage,
                onFeedback = onFeedback,
                onTheme = onTheme,
                onAbout = onAbout,
            )
        },
    )
}

@Composable
fun AccountManageScreen(onBack: () -> Unit) {
    val container = container()
    val scope = rememberCoroutineScope()
    val authStatus = container.auth.status.collectAsState().value
    val signedIn = authStatus is AuthStatus.SignedIn
    // These holders use remember, so typed credentials and fetched data survive recomposition but
    // are discarded when the screen leaves composition.
    val email = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val error = remember { mutableStateOf<String?>(null) }
    val profile = remember { mutableStateOf<MyProfile?>(null) }
    val history = remember { mutableStateOf<List<MyContribution>>(emptyList()) }
    val isWorking = remember { mutableStateOf(false) }

    // Each sign-in flip refetches profile and contributions one after the other. A failed call
    // turns into null or an empty list, which hides that section instead of showing an error.
    // Signing out clears both without a request.
    LaunchedEffectProfile(signedIn) {
        profile.value = if (signedIn) runCatching { container.api.profile() }.getOrNull() else null
        history.value = if (signedIn) {
            runCatching { container.api.contributions().contributions }.getOrDefault(emptyList())
        } else {
            emptyList()
        }
    }

    Column(Modifier.fillMaxSize()) {
        ManaTopBar("Konto", onBack)
        Column(
            Modifier
                .verticalScroll(rememberScrollState())
                .padding(20.dp),
        ) {
            if (signedIn) {
                // This cast cannot fail, because signedIn was derived from this same authStatus
                // value in this composition.
                val current = authStatus as AuthStatus.SignedIn
                SectionLabel("Angemeldet")
                Text(
                    text = current.email,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold,
                )
                // The stats block appears only after a successful profile fetch, so right after
                // sign-in it stays hidden until the effect finishes.
                profile.value?.let { me ->
                    Spacer(Modifier.height(8.dp))
                    Text(
                        "Eingereicht: ${me.submitCount} · Beiträge gesamt: ${me.contributions.total}",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    me.tier?.let { Text("Stufe: $it", color = MaterialTheme.colorScheme.onSurfaceVariant) }
                }
                if (history.value.isNotEmpty()) {
                    Spacer(Modifier.height(16.dp))
                    SectionLabel("Verlauf (${history.value.size})")
                    Spacer(Modifier.height(6.dp))
                    history.value.forEach { item ->
                        Column(Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
                            // Known kinds get German labels and unknown kinds show their raw
                            // string. For example, "submit" becomes "Eingereicht".
                            val kind = when (item.kind) {
                                "submit" -> "Eingereicht"
                                "edit" -> "Bearbeitet"
                                "flag" -> "Gemeldet"
                                else -> item.kind
                            }
                            // A missing quote gives a null status here, which listOfNotNull then
                            // drops from the meta line.
                            val status = when (item.quote?.status) {
                                "published" -> "veröffentlicht"
                                "draft" -> "in Prüfung"
                                "rejected" -> "abgelehnt"
                                else -> item.quote?.status
                            }
                            // Only the first ten characters of createdAt are kept; for an ISO-8601
                            // timestamp that is the calendar-date part. For example, kind "edit"
                            // with status "draft" renders "Bearbeitet · in Prüfung · " followed by
                            // that date prefix.
                            val meta = listOfNotNull(kind, status, item.createdAt.take(10))
                            Text(meta.joinToString(" · "), style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
                            // Blank quote text is skipped. Non-blank text is cut to 120 characters
                            // and then limited to two lines.
                            item.quote?.text?.takeIf { it.isNotBlank() }?.let { quoteText ->
                                Text(
                                    text = quoteText.take(120),
                                    style = MaterialTheme.typography.bodyMedium,
                                    maxLines = 2,
                                )
                            }
                        }
                    }
                }
                Spacer(Modifier.height(14.dp))
                OutlinedButton(
                    onClick = {
                        scope.launch {
                            // A failed sign-out is ignored. signOutEffect stops the engine, signs
                            // out and clears profile and history; local data stays.
                            runCatching { signOutEffect(container, profile, history, error) }
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text("Abmelden")
                }
            } else {
                SectionLabel("Anmelden")
                Text(
                    text = "Lesen & Sammeln geht ohne Konto. Ein mana-Konto synchronisiert Listen & Favoriten über mehrere Geräte.",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Spacer(Modifier.height(12.dp))
                OutlinedTextField(
                    value = email.value,
                    onValueChange = { email.value = it },
                    label = { Text("E-Mail") },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                )
                Spacer(Modifier.height(8.dp))
                OutlinedTextField(
                    value = password.value,
                    onValueChange = { password.value = it },
                    label = { Text("Passwort") },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                )
                Spacer(Modifier.height(12.dp))
                // isWorking is set before the coroutine starts, so the button's enabled check
                // turns false on the very next recomposition and blocks a double tap.
                Button(
                    onClick = {
                        isWorking.value = true
                        scope.launch {
                            runCatching {
                                // signInEffect also claims the anonymous events, flushes the queue
                                // and syncs the theme pass; its message lands in error. The
                                // fallback text is used when an exception has no message.
                                signInEffect(container, email, password, error, isWorking)
                            }.onFailure { throwable ->
                                error.value = throwable.message ?: "Anmelden fehlgeschlagen."
                            }
                            // This runs after both success and failure, because runCatching has
                            // already absorbed any exception from signInEffect.
                            isWorking.value = false
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !isWorking.value && email.value.isNotBlank() && password.value.isNotBlank(),
                ) {
                    Text("Anmelden")
                }
            }
            // This sits outside the signed-in branch, so a message written by sign-in or sign-out
            // stays visible after the view switches.
            error.value?.let { message ->
                Spacer(Modifier.height(10.dp))
                Text(message, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
}

@Composable
fun ThemeScreen(onBack: () -> Unit) {
    val container = container()
    val scope = rememberCoroutineScope()
    // The initial values cover the frames before the appearance flows first emit. Until then the
    // screen shows SYSTEM, MEDIUM and the BUCHSEITE variant.
    val themeMode = container.appearance.themeMode.collectAsState(initial = ThemeMode.SYSTEM).value
    val readerScale = container.appearance.readerScale.collectAsState(initial = ReaderScale.MEDIUM).value
    val themeVariant = container.appearance.themeVariant.collectAsState(initial = ManaTheme.BUCHSEITE.id).value
    // The tried-apps set starts with just OWN_APP until the store emits its stored set.
    val triedApps = container.appearance.triedApps.collectAsState(initial = setOf(AppearanceStore.OWN_APP)).value

    Column(Modifier.fillMaxSize()) {
        ManaTopBar("Aussehen", onBack)
        Column(
            Modifier
                .verticalScroll(rememberScrollState())
                .padding(20.dp),
        ) {
            SectionLabel("Darstellung")
            Spacer(Modifier.height(8.dp))
            ChipFlow {
                // One chip is drawn per ThemeMode entry, so adding an enum entry adds a chip here
                // automatically.
                ThemeMode.entries.forEach { mode ->
                    Chip(
                        label = mode.label,
                        selected = themeMode == mode,
                        onClick = { scope.launch { container.appearance.setThemeMode(mode) } },
                    )
                }
            }
            Spacer(Modifier.height(18.dp))
            // The gallery receives the current variant id and the tried apps, and reports a chosen
            // variant id back; persisting that choice happens in the store.
            ManaThemeGallery(
                selectedVariantId = themeVariant,
                triedAppIds = triedApps,
                onVariantSelected = { variantId ->
                    scope.launch { container.appearance.setThemeVariant(variantId) }
                },
            )
            Spacer(Modifier.height(16.dp))
            SectionLabel("Lesegröße")
            Spacer(Modifier.height(8.dp))
            ChipFlow {
                // Reader scale uses the same pattern as theme mode: one chip per enum entry, with
                // selection driven by the collected flow.
                ReaderScale.entries.forEach { scale ->
                    Chip(
                        label = scale.label,
                        selected = readerScale == scale,
                        onClick = { scope.launch { container.appearance.setReaderScale(scale) } },
                    )
                }
            }
        }
    }
}

@Composable
fun AboutScreen(onBack: () -> Unit) {
    // A static page with no state or services beyond the transparency section.
    Column(Modifier.fillMaxSize()) {
        ManaTopBar("Über zitare", onBack)
        Column(Modifier.verticalScroll(rememberScrollState()).padding(20.dp)) {
            Text("Zitare — offener Zitat-Korpus von mana", style = MaterialTheme.typography.bodyMedium)
            Text(
                "quotes.example · CC-BY-SA-4.0",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Spacer(Modifier.height(24.dp))
            ManaTransparencySection()
            Spacer(Modifier.height(24.dp))
        }
    }
}

@Composable
fun FeedbackScreen(onBack: () -> Unit) {
    // Feedback needs only the sign-in flag, which it passes to the form along with the feedback
    // service.
    val container = container()
    val authStatus = container.auth.status.collectAsState().value
    val signedIn = authStatus is AuthStatus.SignedIn
    Column(Modifier.fillMaxSize()) {
        ManaTopBar("Feedback", onBack)
        Column(Modifier.verticalScroll(rememberScrollState()).padding(20.dp)) {
            // onSubmitted is wired to onBack, so a successful submission closes this screen.
            ManaFeedbackForm(
                service = container.feedback,
                signedIn = signedIn,
                onSubmitted = onBack,
            )
        }
    }
}

// Reruns the block whenever the sign-in state changes.
@Composable
private fun LaunchedEffectProfile(signedIn: Boolean, block: suspend () -> Unit) {
    // Because signedIn is the only key, a change cancels any block still running and starts a
    // fresh one. Recompositions with an unchanged flag do not rerun it.
    LaunchedEffect(signedIn) {
        block()
    }
}
