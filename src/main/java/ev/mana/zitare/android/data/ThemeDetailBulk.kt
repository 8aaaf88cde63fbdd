package ev.mana.zitare.android.data

import kotlinx.serialization.Serializable

/// A bundle of themes: `{"themes": [...]}`.
@Serializable
data class ThemeDetailBulk(
    val themes: List<ThemeDetail> = emptyList(),
)
