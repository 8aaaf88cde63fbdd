/*
 * Signs in with the typed credentials and handles every non-success status first. On success,
 * anonymous engine events are moved to the signed-in subject, the submit queue is flushed and
 * themes are synced, in that order.
 */
package ev.mana.zitare.android.ui.screens

import androidx.compose.runtime.MutableState
import ev.mana.core.auth.AuthStatus
import ev.mana.zitare.android.di.AppContainer

/** Anmelden, anonyme Events übernehmen und lokale Queue nachziehen. */
internal suspend fun signInEffect(
    container: AppContainer,
    email: MutableState<String>,
    password: MutableState<String>,
    message: MutableState<String?>,
    busy: MutableState<Boolean>,
) {
    // Only the email is trimmed; the password is passed exactly as typed.
    val status = container.auth.signIn(email.value.trim(), password.value)
    // Statuses other than Failed and TwoFactorRequired return here without changing the message.
    if (status !is AuthStatus.SignedIn) {
        when (status) {
            is AuthStatus.Failed -> message.value = "Fehlgeschlagen: ${status.error.message}"
            is AuthStatus.TwoFactorRequired -> message.value = "2FA nötig (noch nicht unterstützt)"
            else -> {}
        }
        busy.value = false
        return
    }
    val subject = container.auth.currentSubject()
    // With no current subject, the engine is not told about the sign-in and no events are
    // rewritten.
    if (subject != null) {
        val result = container.engine.signIn(subject)
        message.value = "Angemeldet · ${result.rewrittenEvents} Event(s) übernommen"
    } else {
        message.value = "Angemeldet"
    }
    // Eine evtl. lokal gestaute Queue direkt nachziehen; Fehler werden ignoriert.
    runCatching { container.submitQueue.flush() }
    // Themes nur nach erfolgreicher Anmeldung synchronisieren.
    container.syncThemePass()
    // The password is cleared only on success; after a failure it keeps its value.
    password.value = ""
    busy.value = false
}
