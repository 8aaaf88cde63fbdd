/*
 * Submits all queued entries now, then bumps the queue version and reports how many flush
 * returned.
 */
package ev.mana.zitare.android.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import ev.mana.zitare.android.di.AppContainer

/** Vorgemerkte Einsendungen sofort nachreichen. */
internal suspend fun flushQueueEffect(
    container: AppContainer,
    queueVersion: MutableIntState,
    message: MutableState<String?>,
) {
    val submitted = container.submitQueue.flush()
    // If flush throws, this line never runs, so neither the version nor the message changes.
    queueVersion.intValue++
    message.value = "$submitted nachgereicht."
}
