/*
 * Serializable contribution record; every field has a default, so missing keys still decode and
 * quote stays null.
 */
package ev.mana.zitare.android.data

import kotlinx.serialization.Serializable

@Serializable
data class MyContribution(
    val kind: String = "",
    val createdAt: String = "",
    val quote: MyContributionQuote? = null,
)
