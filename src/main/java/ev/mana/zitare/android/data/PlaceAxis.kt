/*
 * Serializable place record with slug, name and optional kind and parent slug.
 */
package ev.mana.zitare.android.data

import kotlinx.serialization.Serializable

/**
 * Defaults let input omit kind and parentSlug, leaving them null.
 */
@Serializable
data class PlaceAxis(
    val slug: String,
    val name: String,
    val kind: String? = null,
    val parentSlug: String? = null,
)
