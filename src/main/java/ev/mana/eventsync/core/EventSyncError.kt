/*
 * Sealed hierarchy of sync failures, where each subtype fixes its own German exception message.
 */
package ev.mana.eventsync.core

/** Fehler der Sync-Engine. */
sealed class EventSyncError(message: String) : Exception(message) {
    data object SubscriptionRequired :
        EventSyncError("Cloud-Sync benötigt ein aktives Abo (Daten bleiben lokal erhalten)")

    data object SchemaOutdated : EventSyncError("Client-Schema veraltet (App-Update nötig)")

    /**
     * The body is appended after a colon only when non-null, so status 500 with a null body gives
     * "Sync-Transport HTTP 500".
     */
    data class Transport(val status: Int, val body: String?) :
        EventSyncError("Sync-Transport HTTP $status${if (body != null) ": $body" else ""}")

    data class DecryptFailed(val eventId: String) :
        EventSyncError("Event $eventId konnte nicht entschlüsselt werden")

    data class Vault(val detail: String) : EventSyncError("Vault: $detail")
}
