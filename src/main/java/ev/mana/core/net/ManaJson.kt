package ev.mana.core.net

import kotlinx.serialization.json.Json

/**
 * The one Json the app and the sync library share: unknown server fields are skipped, and
 * defaults (e.g. QuoteDraft.acceptedTos) are sent.
 */
val manaJson: Json = Json {
    ignoreUnknownKeys = true
    encodeDefaults = true
}
