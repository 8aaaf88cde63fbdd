package ev.mana.ui

import android.graphics.BitmapFactory
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import ev.mana.core.auth.AuthClient
import ev.mana.core.net.AuthenticatedApi
import io.ktor.client.HttpClient
import io.ktor.client.statement.readRawBytes
import io.ktor.http.isSuccess

/** The signed-in account's avatar from the auth service (`GET /api/v1/me/avatar`). */
class ManaAvatarImageStore(http: HttpClient, private val auth: AuthClient) {
    private val api = AuthenticatedApi(http, auth)

    /** The avatar, or null when signed out, when the account has none, or on any failure. */
    suspend fun load(): ImageBitmap? = runCatching {
        if (auth.currentSubject() == null) return null
        val response = api.get("${auth.authBaseUrl}/api/v1/me/avatar")
        if (!response.status.isSuccess()) return null
        val bytes = response.readRawBytes()
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.asImageBitmap()
    }.getOrNull()
}
