/*
 * Hands the chosen reader scale to container.appearance and suspends until that call returns.
 */
package ev.mana.zitare.android.ui.screens

import ev.mana.zitare.android.data.ReaderScale
import ev.mana.zitare.android.di.AppContainer

private suspend fun setReaderScale(container: AppContainer, scale: ReaderScale) {
    container.appearance.setReaderScale(scale)
}
