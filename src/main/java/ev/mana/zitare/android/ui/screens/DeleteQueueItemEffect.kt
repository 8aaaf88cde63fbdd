/*
 * Removes one pending submit-queue entry by index and bumps a version counter.
 */
package ev.mana.zitare.android.ui.screens

import androidx.compose.runtime.MutableIntState
import ev.mana.zitare.android.di.AppContainer

/** Einen vorgemerkten Eintrag gar nicht erst einsenden. */
internal suspend fun deleteQueueItemEffect(
    container: AppContainer,
    index: Int,
    queueVersion: MutableIntState,
) {
    container.submitQueue.deleteAt(index)
    // The bump lets state readers of queueVersion notice the changed queue.
    queueVersion.intValue += 1
}
