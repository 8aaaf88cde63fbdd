/*
 * Wraps a list of quote details for serialization; a missing list decodes as empty.
 */
package ev.mana.zitare.android.data

import kotlinx.serialization.Serializable

@Serializable
data class QuoteDetailBulk(val quotes: List<QuoteDetail> = emptyList())
