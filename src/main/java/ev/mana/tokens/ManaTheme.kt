package ev.mana.tokens

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Colour worlds shared by the apps. Each belongs to the app named by [appId]; the gallery unlocks a
 * world once that app is among the user's tried apps.
 */
enum class ManaTheme(
    val id: String,
    val label: String,
    val appId: String,
    val light: ColorScheme,
    val dark: ColorScheme,
) {
    BUCHSEITE(
        "buchseite", "Buchseite", "zitare",
        lightColorScheme(primary = Color(0xFF7A4E2D), background = Color(0xFFF8F3E8), surface = Color(0xFFF8F3E8), surfaceVariant = Color(0xFFECE4D4)),
        darkColorScheme(primary = Color(0xFFE0B98C), background = Color(0xFF1E1A16), surface = Color(0xFF1E1A16), surfaceVariant = Color(0xFF3A332B)),
    ),
    TINTE(
        "tinte", "Tinte", "notizen",
        lightColorScheme(primary = Color(0xFF2F4A7A), background = Color(0xFFF4F6FA), surface = Color(0xFFF4F6FA), surfaceVariant = Color(0xFFE1E6F0)),
        darkColorScheme(primary = Color(0xFFA9C1F0), background = Color(0xFF14181F), surface = Color(0xFF14181F), surfaceVariant = Color(0xFF2A3140)),
    ),
    ;

    companion object {
        fun fromId(id: String): ManaTheme? = entries.firstOrNull { it.id == id }
    }
}

/** Material theme from a colour world, light or dark. */
@Composable
fun ManaAppTheme(theme: ManaTheme, dark: Boolean, content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = if (dark) theme.dark else theme.light, content = content)
}
