/*
 * Serializable pair of slug and status; either field may be missing when decoded.
 */
package ev.mana.zitare.android.data

import kotlinx.serialization.Serializable

@Serializable
data class SubmittedQuote(
    val slug: String = "",
    val status: String = "",
)
