package ev.mana.zitare.android.data

import kotlinx.serialization.Serializable

/**
 * A quote with its optional author, language and classification slugs.
 */
@Serializable
data class Quote(
    val slug: String,
    val text: String,
    val authorSlug: String? = null,
    val authorName: String? = null,
    val language: String? = null,
    val lengthBucket: String? = null,
    val form: String? = null,
    val themeSlugs: List<String> = emptyList(),
    val regionSlugs: List<String> = emptyList(),
    val epochSlugs: List<String> = emptyList(),
    val roleSlugs: List<String> = emptyList(),
    val tagSlugs: List<String> = emptyList(),
)
