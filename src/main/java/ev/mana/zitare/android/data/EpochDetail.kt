package ev.mana.zitare.android.data

import kotlinx.serialization.Serializable

/**
 * Single epoch: its metadata (slug, name, description, yearFrom/To)
 * plus the list of quotes belonging to it.
 */
@Serializable
data class EpochDetail(
    val slug: String,
    val name: String,
    val description: String? = null,
    val yearFrom: Int? = null,
    val yearTo: Int? = null,
    val quotes: List<String> = emptyList(),
)
