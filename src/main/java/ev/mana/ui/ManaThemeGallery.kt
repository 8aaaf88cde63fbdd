package ev.mana.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import ev.mana.tokens.ManaTheme

/**
 * The colour worlds as chips. A world opens once its app is among [triedAppIds]; locked ones show
 * the app to try and cannot be chosen.
 */
@Composable
fun ManaThemeGallery(selectedVariantId: String, triedAppIds: Set<String>, onVariantSelected: (String) -> Unit) {
    Column {
        Text("Farbwelt", style = MaterialTheme.typography.labelLarge, color = MaterialTheme.colorScheme.primary)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            ManaTheme.entries.forEach { theme ->
                val unlocked = theme.appId in triedAppIds
                FilterChip(
                    selected = theme.id == selectedVariantId,
                    onClick = { onVariantSelected(theme.id) },
                    enabled = unlocked,
                    label = { Text(if (unlocked) theme.label else "${theme.label} (mit ${theme.appId})") },
                )
            }
        }
    }
}
