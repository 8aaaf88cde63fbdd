package ev.mana.zitare.android.data

import ev.mana.core.auth.AuthClient
import ev.mana.core.net.AuthenticatedApi
import ev.mana.core.net.manaJson
import io.ktor.client.HttpClient
import io.ktor.client.statement.bodyAsText
import io.ktor.http.isSuccess

/**
 * Theme-pass emission against the auth service's `/api/v1/settings/visited/{app}`.
 *
 * Both calls return the user's tried apps from the settings response;
 * a non-success status yields an empty list.
 */
class ThemePassClient(
    http: HttpClient,
    auth: AuthClient,
    private val authBaseUrl: String = System.getProperty("zitare.authUrl", "https://auth.sample-host.example"),
) {
    private val api = AuthenticatedApi(http, auth)

    suspend fun fetchTriedApps(): List<String> {
        val res = api.get("$authBaseUrl/api/v1/settings")
        // A failed status reads the same as no tried apps, but a success body that fails to decode
        // throws instead.
        if (!res.status.isSuccess()) return emptyList()
        return manaJson.decodeFromString(SettingsResponse.serializer(), res.bodyAsText()).triedApps
    }

    /**
     * Returns the tried apps from the POST's own response, so no follow-up fetch is needed.
     */
    suspend fun markVisited(app: String): List<String> {
        val res = api.post("$authBaseUrl/api/v1/settings/visited/$app")
        if (!res.status.isSuccess()) return emptyList()
        return manaJson.decodeFromString(SettingsResponse.serializer(), res.bodyAsText()).triedApps
    }
}
