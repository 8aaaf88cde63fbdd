package ev.mana.zitare.android.data

import kotlinx.serialization.Serializable

/**
 * Container for a bulk list of full [RoleDetail] objects.
 */
@Serializable
data class RoleDetailBulk(
    val roles: List<RoleDetail> = emptyList(),
)
