/*
 * Hands the theme variant id to container.appearance and suspends until done.
 */
package ev.mana.zitare.android.ui.screens

import ev.mana.zitare.android.di.AppContainer

private suspend fun setThemeVariant(container: AppContainer, id: String) {
    container.appearance.setThemeVariant(id)
}
