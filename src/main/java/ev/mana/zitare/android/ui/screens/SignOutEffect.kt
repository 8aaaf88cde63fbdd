/*
 * Signs out of the engine and then auth, and clears the in-memory profile and contributions. The
 * message says that local data stays.
 */
package ev.mana.zitare.android.ui.screens

import androidx.compose.runtime.MutableState
import ev.mana.zitare.android.data.MyContribution
import ev.mana.zitare.android.data.MyProfile
import ev.mana.zitare.android.di.AppContainer

/** Abmelden; lokale Daten bleiben. */
internal suspend fun signOutEffect(
    container: AppContainer,
    profile: MutableState<MyProfile?>,
    contributions: MutableState<List<MyContribution>>,
    message: MutableState<String?>,
) {
    container.engine.signOut()
    container.auth.signOut(true)
    // Only these screen states are reset here.
    profile.value = null
    contributions.value = emptyList()
    message.value = "Abgemeldet (lokale Daten bleiben)."
}
