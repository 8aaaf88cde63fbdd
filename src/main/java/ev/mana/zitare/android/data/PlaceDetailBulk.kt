/*
 * Serializable container for a list of place details; it decodes as empty when the field is
 * absent.
 */
package ev.mana.zitare.android.data

import kotlinx.serialization.Serializable

@Serializable
data class PlaceDetailBulk(
    val places: List<PlaceDetail> = emptyList(),
)
