/*
 * Serializable record pairing a quote draft with an attempt count, starting at zero, and an
 * optional last error message.
 */
package ev.mana.zitare.android.data

import kotlinx.serialization.Serializable

@Serializable
data class QueuedSubmission(
    val draft: QuoteDraft,
    val attempts: Int = 0,
    val lastError: String? = null,
)
