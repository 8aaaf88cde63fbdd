/*
 * Holds one decoded set of axis lists (places, epochs, themes, roles, tags, languages, forms,
 * length buckets) along with a generatedAt string.
 */
package ev.mana.zitare.android.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization fills any missing key with an empty
 * string or empty list instead of failing.
 */
@Serializable
data class AxesPayload(
    val generatedAt: String = "",
    val places: List<PlaceAxis> = emptyList(),
    val epochs: List<EpochAxis> = emptyList(),
    val themes: List<ThemeAxis> = emptyList(),
    val roles: List<SlugName> = emptyList(),
    val tags: List<SlugName> = emptyList(),
    val languages: List<String> = emptyList(),
    val forms: List<String> = emptyList(),
    val lengthBuckets: List<String> = emptyList(),
)
