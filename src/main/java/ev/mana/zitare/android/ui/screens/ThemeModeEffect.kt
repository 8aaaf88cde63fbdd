/*
 * Hands the chosen theme mode to the container's appearance settings to be saved.
 */
package ev.mana.zitare.android.ui.screens

import ev.mana.zitare.android.data.ThemeMode
import ev.mana.zitare.android.di.AppContainer

/** Speichert den gewählten Theme-Modus. */
internal suspend fun themeModeEffect(
    container: AppContainer,
    mode: ThemeMode,
) {
    container.appearance.setThemeMode(mode)
}
