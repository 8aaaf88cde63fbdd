package ev.mana.zitare.android.data

import kotlinx.serialization.Serializable

/**
 * Authenticated user's profile:
 *
 *   - email + tier surface the account identity rows
 *   - contributions.byKind.submit counts the user's submissions
 */
@Serializable
data class MyProfile(
    val userId: String = "",
    val email: String? = null,
    val tier: String? = null,
    val contributions: ContributionStats = ContributionStats(),
) {
    /** Convenience: count of "submit" contributions, 0 when absent. */
    val submitCount: Int
        get() = contributions.byKind["submit"] ?: 0
}
