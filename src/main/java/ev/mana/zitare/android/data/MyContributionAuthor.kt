/*
 * Serializable author record; slug and name default to null when absent.
 */
package ev.mana.zitare.android.data

import kotlinx.serialization.Serializable

@Serializable
data class MyContributionAuthor(
    val slug: String? = null,
    val name: String? = null,
)
