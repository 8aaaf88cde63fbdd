/*
 * Serializable quote record; defaults fill absent fields with empty strings or a null author.
 */
package ev.mana.zitare.android.data

import kotlinx.serialization.Serializable

@Serializable
data class MyContributionQuote(
    val slug: String = "",
    val text: String = "",
    val status: String = "",
    val author: MyContributionAuthor? = null,
)
