/*
 * Describes one author as a serializable record in which only slug and name are required.
 */
package ev.mana.zitare.android.data

import kotlinx.serialization.Serializable

/**
 * Default values let decoding succeed when a payload omits those keys, with lists becoming empty.
 */
@Serializable
data class AuthorDetail(
    val slug: String,
    val name: String,
    val nameNative: String? = null,
    val birthYear: Int? = null,
    val deathYear: Int? = null,
    val description: String? = null,
    val wikidataId: String? = null,
    val languageMain: String? = null,
    val quoteCount: Int? = null,
    val quotes: List<String> = emptyList(),
    val places: List<SlugNameRelation> = emptyList(),
    val epochs: List<SlugName> = emptyList(),
    val roles: List<SlugName> = emptyList(),
)
