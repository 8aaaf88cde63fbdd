package ev.mana.core.auth

import ev.mana.core.net.manaJson
import ev.mana.ui.ManaTokenStore
import io.ktor.client.HttpClient
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import java.io.IOException
import java.util.UUID
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Email/password sign-in against the auth service (`/api/v1/auth/login|refresh|logout`).
 * The session and a device guest id live in [ManaTokenStore]; [freshAccessToken] refreshes the
 * access token shortly before it expires. One lock orders sign-in, sign-out, bootstrap and refresh.
 */
class AuthClient(
    private val http: HttpClient,
    authBaseUrl: String,
    private val tokenStore: ManaTokenStore,
) {
    val authBaseUrl: String = authBaseUrl.trimEnd('/')
    private val lock = Mutex()
    private val _status = MutableStateFlow<AuthStatus>(AuthStatus.SignedOut)
    val status: StateFlow<AuthStatus> = _status.asStateFlow()

    /** Restores the stored session at app start. */
    suspend fun bootstrap() = lock.withLock {
        _status.value = tokenStore.session?.let { AuthStatus.SignedIn(it.email) } ?: AuthStatus.SignedOut
    }

    suspend fun signIn(email: String, password: String): AuthStatus = lock.withLock {
        val result = try {
            val tokens = tokens(post("login", buildJsonObject { put("email", email); put("password", password) }))
            if (tokens.twoFactorRequired) {
                AuthStatus.TwoFactorRequired
            } else {
                tokenStore.session = tokens.toSession()
                AuthStatus.SignedIn(tokens.email)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            AuthStatus.Failed(e)
        }
        _status.value = result
        result
    }

    /** Forgets the session; [revoke] also ends it on the server (best effort). */
    suspend fun signOut(revoke: Boolean = false) = lock.withLock {
        val session = tokenStore.session
        tokenStore.session = null
        _status.value = AuthStatus.SignedOut
        if (revoke && session != null) {
            runCatching { post("logout", buildJsonObject { put("refreshToken", session.refreshToken) }) }
        }
    }

    fun currentSubject(): String? = tokenStore.session?.userId

    fun currentGuestId(): String? = tokenStore.guestId

    @Synchronized
    fun ensureGuestId(): String = tokenStore.guestId ?: UUID.randomUUID().toString().also { tokenStore.guestId = it }

    /**
     * The access token, refreshed when it expires within 30 s; null when signed out or when the
     * server refuses the refresh token (the session is then dropped).
     */
    suspend fun freshAccessToken(): String? = lock.withLock {
        val session = tokenStore.session ?: return null
        if (session.expiresAt - 30_000 > System.currentTimeMillis()) return session.accessToken
        val response = post("refresh", buildJsonObject { put("refreshToken", session.refreshToken) })
        if (response.status.value in 400..499) {
            tokenStore.session = null
            _status.value = AuthStatus.SignedOut
            return null
        }
        val fresh = tokens(response).toSession()
        tokenStore.session = fresh
        fresh.accessToken
    }

    private suspend fun post(path: String, body: JsonObject): HttpResponse =
        http.post("$authBaseUrl/api/v1/auth/$path") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }

    private suspend fun tokens(response: HttpResponse): TokenResponse {
        val text = response.bodyAsText()
        val tokens = runCatching { manaJson.decodeFromString(TokenResponse.serializer(), text) }.getOrNull()
        if (tokens?.twoFactorRequired == true) return tokens
        if (!response.status.isSuccess() || tokens == null) {
            throw IOException(tokens?.error ?: "HTTP ${response.status.value}")
        }
        return tokens
    }

    private fun TokenResponse.toSession() =
        AuthSession(userId, email, accessToken, refreshToken, System.currentTimeMillis() + expiresIn * 1000)
}
