/*
 * Persists the auth session as JSON and a guest id in a private SharedPreferences file, and reads
 * both anew on every property get.
 */
package ev.mana.ui

import android.content.Context
import ev.mana.core.auth.AuthSession
import ev.mana.core.net.manaJson

/** Keeps the signed-in session and the device's guest id across restarts (SharedPreferences). */
class ManaTokenStore(context: Context) {
    private val prefs = context.getSharedPreferences("mana-auth", Context.MODE_PRIVATE)

    /**
     * A stored session that fails to decode reads as null instead of throwing, and it stays stored
     * until overwritten.
     */
    var session: AuthSession?
        get() = prefs.getString("session", null)
            ?.let { runCatching { manaJson.decodeFromString(AuthSession.serializer(), it) }.getOrNull() }
        set(value) {
            // commit() writes synchronously, so the value is stored before the setter returns;
            // assigning null removes the key.
            prefs.edit().apply {
                if (value == null) remove("session") else putString("session", manaJson.encodeToString(AuthSession.serializer(), value))
            }.commit()
        }

    var guestId: String?
        get() = prefs.getString("guestId", null)
        set(value) { prefs.edit().putString("guestId", value).commit() }
}
