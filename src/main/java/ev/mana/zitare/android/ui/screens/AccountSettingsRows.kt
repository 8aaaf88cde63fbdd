/*
 * Shows the account part of the settings screen as four navigation rows with dividers between
 * them. Each row sends its tap to a callback from the caller, and only the account row looks at
 * the sign-in state.
 */
package ev.mana.zitare.android.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material.icons.filled.Person
import androidx.compose.runtime.Composable
import ev.mana.ui.ManaSettingsNavRow
import ev.mana.ui.ManaSettingsRowDivider

@Composable
internal fun AccountSettingsRows(
    onOpenManage: () -> Unit,
    signedIn: Boolean,
    onOpenTheme: () -> Unit,
    onOpenFeedback: () -> Unit,
    onOpenAbout: () -> Unit,
) {
    // The subtitle is chosen from signedIn. Signed in, it offers profile, history and sign-out;
    // signed out, it asks the user to sign in to sync lists and favourites.
    ManaSettingsNavRow(
        Icons.Filled.Person,
        "Konto",
        onOpenManage,
        if (signedIn) "Profil, Verlauf & Abmelden" else "Anmelden, um Listen & Favoriten zu synchronisieren",
    )
    ManaSettingsRowDivider()
    ManaSettingsNavRow(Icons.Filled.Palette, "Aussehen", onOpenTheme, "Modus, Farbwelt & Lesegröße")
    ManaSettingsRowDivider()
    ManaSettingsNavRow(
        Icons.AutoMirrored.Filled.Chat,
        "Feedback",
        onOpenFeedback,
        "Wunsch, Problem oder Lob",
    )
    ManaSettingsRowDivider()
    // This is the only row called without a subtitle.
    ManaSettingsNavRow(Icons.Filled.Info, "Über zitare", onOpenAbout)
}
