package ev.mana.zitare.android.data

import kotlinx.serialization.Serializable

/**
 * Per-user settings response. Only [triedApps] is held.
 */
@Serializable
data class SettingsResponse(
    val triedApps: List<String> = emptyList(),
)
