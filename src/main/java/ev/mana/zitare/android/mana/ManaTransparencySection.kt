/*
 * Static block for the Über screen: a heading over a German paragraph saying that lists and
 * favourites stay on the device without an account, that they sync through a mana account when
 * signed in, and that only submitted quotes and feedback reach the server.
 */
package ev.mana.zitare.android.mana

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** What zitare keeps and sends, for the Über screen. */
@Composable
fun ManaTransparencySection() {
    Column {
        Text("Transparenz", style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.primary)
        Text(
            "Lesen und Sammeln geht ohne Konto: Listen und Favoriten liegen auf diesem Gerät. " +
                "Mit mana-Konto werden sie über das Konto synchronisiert. Eingereichte Zitate und " +
                "Feedback gehen an den Server, sonst nichts.",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
