/*
 * Carries a quote's text, language and optional author, source and edit details as one
 * serializable value.
 */
package ev.mana.zitare.android.data

import kotlinx.serialization.Serializable

/**
 * When decoding, only text and language must be present; missing fields take their defaults, and
 * acceptedTos then becomes true.
 */
@Serializable
data class QuoteDraft(
    val text: String,
    val language: String,
    val authorName: String? = null,
    val authorSlug: String? = null,
    val sourceTitle: String? = null,
    val sourceKind: String? = null,
    val sourceYear: Int? = null,
    val editReason: String? = null,
    val acceptedTos: Boolean = true,
)
