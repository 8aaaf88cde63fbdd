package ev.mana.zitare.android.data

import kotlinx.serialization.Serializable

/// One theme with its full quote list.
@Serializable
data class ThemeDetail(
    val slug: String,
    val name: String,
    val description: String? = null,
    val parent: SlugName? = null,
    val children: List<SlugName> = emptyList(),
    val quotes: List<String> = emptyList(),
)
