package ev.mana.zitare.android.data

import kotlinx.serialization.Serializable

/**
 * Contribution counts: the overall total and a count per kind.
 */
@Serializable
data class ContributionStats(
    val total: Int = 0,
    val byKind: Map<String, Int> = emptyMap(),
)
