/*
 * Holds one quote's full record for kotlinx.serialization, with only slug and text required.
 */
package ev.mana.zitare.android.data

import kotlinx.serialization.Serializable

/**
 * Input missing slug or text fails decoding; any other absent field takes its default of null or
 * an empty list.
 */
@Serializable
data class QuoteDetail(
    val slug: String,
    val text: String,
    val language: String? = null,
    val license: String? = null,
    val trustScore: String? = null,
    val lengthBucket: String? = null,
    val form: String? = null,
    val context: String? = null,
    val contextNote: String? = null,
    val contextKind: String? = null,
    val contextSourceUrl: String? = null,
    val author: QuoteAuthorRef? = null,
    val source: QuoteSource? = null,
    val tags: List<SlugName> = emptyList(),
    val themes: List<SlugName> = emptyList(),
    val translations: List<Translation> = emptyList(),
)
