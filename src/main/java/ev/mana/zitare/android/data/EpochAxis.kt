/*
 * Serializable epoch summary holding a slug, a name and an optional year range.
 */
package ev.mana.zitare.android.data

import kotlinx.serialization.Serializable

/**
 * Years default to null, so input that omits them still decodes.
 */
@Serializable
data class EpochAxis(
    val slug: String,
    val name: String,
    val yearFrom: Int? = null,
    val yearTo: Int? = null,
)
