/*
 * Serializable author reference for a quote, with its names and its place, epoch and role lists.
 */
package ev.mana.zitare.android.data

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so absent keys still decode.
 */
@Serializable
data class QuoteAuthorRef(
    val slug: String? = null,
    val name: String? = null,
    val nameNative: String? = null,
    val places: List<SlugNameRelation> = emptyList(),
    val epochs: List<SlugName> = emptyList(),
    val roles: List<SlugName> = emptyList(),
)
