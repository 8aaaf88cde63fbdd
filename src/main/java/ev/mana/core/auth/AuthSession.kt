package ev.mana.core.auth

import kotlinx.serialization.Serializable

/** A signed-in session as [ev.mana.ui.ManaTokenStore] keeps it; expiresAt in epoch millis. */
@Serializable
data class AuthSession(
    val userId: String,
    val email: String,
    val accessToken: String,
    val refreshToken: String,
    val expiresAt: Long,
)

/** The auth service's answer to login and refresh. */
@Serializable
internal data class TokenResponse(
    val accessToken: String = "",
    val refreshToken: String = "",
    val expiresIn: Long = 0,
    val userId: String = "",
    val email: String = "",
    val twoFactorRequired: Boolean = false,
    val error: String? = null,
)
