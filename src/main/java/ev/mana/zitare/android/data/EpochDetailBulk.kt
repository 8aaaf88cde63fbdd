/*
 * Wraps a list of epoch details for serialization, defaulting to empty.
 */
package ev.mana.zitare.android.data

import kotlinx.serialization.Serializable

@Serializable
data class EpochDetailBulk(val epochs: List<EpochDetail> = emptyList())
