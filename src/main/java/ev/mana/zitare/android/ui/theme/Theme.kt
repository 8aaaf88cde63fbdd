/*
 * Turns the stored theme settings into Compose theming: resolveDark maps a ThemeMode to a dark
 * flag, and ZitareTheme passes a theme id plus that flag to ManaAppTheme, which wraps the content.
 * LocalReaderScale defaults to 1f wherever no provider sets it.
 */
package ev.mana.zitare.android.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.text.font.FontFamily

import ev.mana.tokens.ManaAppTheme
import ev.mana.tokens.ManaTheme
import ev.mana.zitare.android.data.ThemeMode

val SerifFamily: FontFamily = FontFamily.Serif

/** Skalierungsfaktor der Zitat-Lesefläche. */
val LocalReaderScale: ProvidableCompositionLocal<Float> = staticCompositionLocalOf { 1f }

/**
 * This is composable only because the SYSTEM branch reads the device setting through
 * isSystemInDarkTheme; LIGHT and DARK return fixed values.
 */
@Composable
fun resolveDark(mode: ThemeMode): Boolean = when (mode) {
    ThemeMode.SYSTEM -> isSystemInDarkTheme()
    ThemeMode.LIGHT -> false
    ThemeMode.DARK -> true
}

/**
 * ManaAppTheme(theme, isDark) speist das Theme aus den Tokens;
 * unbekannte Theme-IDs fallen auf BUCHSEITE zurück.
 */
@Composable
fun ZitareTheme(theme: String = ManaTheme.BUCHSEITE.id, dark: Boolean = isSystemInDarkTheme(), content: @Composable () -> Unit) {
    // A null from fromId selects BUCHSEITE, so a ManaTheme is always passed on.
    ManaAppTheme(ManaTheme.fromId(theme) ?: ManaTheme.BUCHSEITE, dark, content = content)
}
