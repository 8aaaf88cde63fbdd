/*
 * Serializable list of quotes whose missing fields decode to empty defaults.
 */
package ev.mana.zitare.android.data

import kotlinx.serialization.Serializable

@Serializable
data class QuoteListPayload(
    val generatedAt: String = "",
    val count: Int = 0,
    val quotes: List<Quote> = emptyList(),
)
