package ev.mana.zitare.android.data

import kotlinx.serialization.Serializable

// One place's detail doc.
@Serializable
data class PlaceDetail(
    val slug: String,
    val name: String,
    val nameNative: String? = null,
    val countryCode: String? = null,
    val kind: String? = null,
    val parent: SlugName? = null,
    val children: List<SlugName> = emptyList(),
    val wikidataId: String? = null,
    val description: String? = null,
    val quotes: List<String> = emptyList(),
)
