/*
 * Serializable contributions page; absent fields decode as zero, false or an empty list.
 */
package ev.mana.zitare.android.data

import kotlinx.serialization.Serializable

@Serializable
data class MyContributionsPage(
    val limit: Int = 0,
    val offset: Int = 0,
    val partial: Boolean = false,
    val contributions: List<MyContribution> = emptyList(),
)
