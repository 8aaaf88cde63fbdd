/*
 * Serializable pair naming a quote within a list; both fields required.
 */
package ev.mana.zitare.android.data

import kotlinx.serialization.Serializable

@Serializable
data class QuoteRefPayload(
    val listId: String,
    val quoteRef: String,
)
